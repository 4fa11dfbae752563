/*
 * Callback that receives the new on or off state of a toggle.
 */
package com.wellarix.smartpregnancy.listener;

public interface OnToggleListener {
    void onToggle(boolean on);
}
