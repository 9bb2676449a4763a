/*
 * Plain holder for one slide-menu row, an icon drawable and a title string, stored and read back
 * through paired setters and getters without checks.
 */
package zenmerel.com.airwave_plus;

import android.graphics.drawable.Drawable;

public class SlideListObject{
    private Drawable iconDrawable;
    private String titleStr;

    public void setIcon(Drawable icon){
        iconDrawable = icon;
    }

    public void setTitle(String title){
        titleStr = title;
    }

    public Drawable getIcon(){
        return iconDrawable;
    }

    public String getTitle(){
        return titleStr;
    }
}
