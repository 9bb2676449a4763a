/*
 * Holds up to seven drawable resource ids in a fixed array and serves each as a centered, padded
 * ImageView page. A zero slot marks the end of the filled pages, so setPage appends and getCount
 * counts up to the first zero.
 */
package zenmerel.com.airwave_plus;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class HelpPageAdapter extends PagerAdapter {
    Context context;
    private int[] pages;
    public HelpPageAdapter(Context context){
        pages = new int[7];
        this.context = context;
    }
    @Override
    public int getCount() {
        // Returns the index of the first zero slot, e.g. 3 after three setPage calls, or 7 once
        // every slot is filled.
        for(int x = 0; x < pages.length; x++){
            if(pages[x] == 0)
                return x;
        }
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView img = new ImageView(context);
        img.setPadding(50,0,50,0);
        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        img.setImageResource(pages[position]);
        container.addView(img, 0);
        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImageView img = (ImageView)object;
        container.removeView(img);
    }

    /**
     * Precondition: fewer than seven pages already set, because the target slot is getCount().
     */
    public void setPage(int imgID){
        int pos = getCount();
        pages[pos] = imgID;
    }
}
