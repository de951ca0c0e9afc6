/*
 * Plain holder for a row's icon, title, id and count; the text getters render id and count with
 * String.valueOf for views that need strings.
 */
package app.model;

import android.graphics.drawable.Drawable;

public class DrawerItem {

    public Drawable icon;
    public String title;
    public int id;
    public int count;

    public DrawerItem(int id, String t , Drawable icon , int cnt){
        this.id = id;
        this.title = t;
        this.icon = icon;
        this.count = cnt;

    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getIdText(){
        return String.valueOf(id);
    }

    public String getCountText(){
        return String.valueOf(count);
    }
}
