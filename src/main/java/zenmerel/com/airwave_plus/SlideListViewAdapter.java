/*
 * Keeps an in-memory list of icon and title entries and binds each one to a row inflated from
 * slide_listitem. addItem appends to the end, so an entry's position is its list index, which
 * getItem, getItemId and changeTitle all use.
 */
package zenmerel.com.airwave_plus;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SlideListViewAdapter extends BaseAdapter {

    ArrayList<SlideListObject> array = new ArrayList<SlideListObject>();

    public SlideListViewAdapter(){

    }


    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public Object getItem(int position) {
        return array.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the entry itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();

        // A recycled row is reused as is; only a null convertView inflates a new layout, and
        // either way the icon and title are refilled below.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.slide_listitem, parent, false);
        }

        ImageView iconImageView = convertView.findViewById(R.id.slide_list_icon);
        TextView titleTextView = convertView.findViewById(R.id.slide_list_title);

        SlideListObject listViewObject = array.get(position);

        iconImageView.setImageDrawable(listViewObject.getIcon());
        titleTextView.setText(listViewObject.getTitle());

        return convertView;
    }

    public void changeTitle(int position, String title){

        // Only the stored object changes; getView reads it, so the new title shows when that row
        // is next drawn.
        array.get(position).setTitle(title);

    }


    /**
     * SlideListView의 항목을 추가하는 함수
     * @param Icon SlideListView의 아이콘
     * @param str SlideListView의 스트링(제목)
     */
    public void addItem(Drawable Icon, String str){
        SlideListObject addObject = new SlideListObject();

        addObject.setIcon(Icon);
        addObject.setTitle(str);

        array.add(addObject);
    }


}
