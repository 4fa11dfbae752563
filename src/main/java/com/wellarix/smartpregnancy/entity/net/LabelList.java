/*
 * Holds one user label, the element type of PersonlabelBean's return_data list, with a name and a
 * colour string.
 */
package com.wellarix.smartpregnancy.entity.net;

/** A user label; color is a color string for Color.parseColor. */
public class LabelList {
    /**
     * id is an int here, while CalendarTagItem keeps its id as a long.
     */
    private int id;
    private String tag_name;
    private String color;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
