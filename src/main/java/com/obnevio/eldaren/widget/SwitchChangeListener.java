/*
 * Callback that receives the checked state passed in when a switch changes.
 */
package com.obnevio.eldaren.widget;

public interface SwitchChangeListener {
    void onSwitchChanged(boolean checked);
}
