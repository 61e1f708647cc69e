/*
 * Keeps its own copy of the checked-change listener. A programmatic state change can then detach
 * it, set the state and reattach it.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Switch that can be set from code without telling its listener.
 */
public class SwitchCompatFix extends SwitchCompat {

    private CompoundButton.OnCheckedChangeListener listener;

    public SwitchCompatFix(Context context) {
        super(context);
    }

    public SwitchCompatFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchCompatFix(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // setCheckedDontNotify puts this copy back, so every listener change has to pass through
        // this override.
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /** Sets the state; the listener is not called. */
    public void setCheckedDontNotify(boolean checked) {
        // Calling the base setter directly leaves the stored copy intact while the base class
        // holds no listener.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        // Reattaching afterwards means later user toggles notify the listener again.
        super.setOnCheckedChangeListener(listener);
    }
}
