package com.wellarix.smartpregnancy.base;

/**
 * A screen driven by a presenter: it can be told to redraw itself from its data.
 */
public interface BaseView {
    void refresh();
}
