package com.wellarix.smartpregnancy.entity;

/**
 * One cell of the tools grid: its name and icon resource. Divider cells carry only a name.
 */
public class ToolsListItem {

    private String name;
    private int icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
