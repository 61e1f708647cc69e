/*
 * A RadioButtonView that differs only in the layout it inflates; each constructor passes straight
 * to the matching base constructor.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obnevio.eldaren.R;

public class RadioButtonView_v7 extends RadioButtonView {
    
    public RadioButtonView_v7(Context context) {
        super(context);
    }
    
    public RadioButtonView_v7(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButtonView_v7(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The base constructor calls this while inflating, so the v7 layout is the one built.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.radio_button_view_v7;
    }
    
}
