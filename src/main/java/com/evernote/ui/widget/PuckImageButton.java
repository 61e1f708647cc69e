/*
 * A horizontal, centered, clickable button made of an icon-font text view and a label, both
 * inflated from a layout and configured from XML attributes. Label and icon colors are stored so
 * setEnabled can swap both to a disabled color and later restore them.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.evernote.util.CommonUtils;
import com.obnevio.eldaren.R;

public class PuckImageButton extends LinearLayout {

    private EvernoteTextView icon;
    private TextView text;
    /**
     * Colors from XML, kept so setEnabled(true) can restore them after the disabled color was
     * applied.
     */
    private int iconColor;
    private int labelColor;

    public PuckImageButton(Context context) {
        this(context, null);
    }

    public PuckImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setWillNotDraw(false);
        setClickable(true);

        ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
            R.layout.puck_image_button, this, true);

        icon = (EvernoteTextView)findViewById(R.id.icon);
        text = (TextView)findViewById(R.id.text);

        // Attribute indices: 2 is the icon text, 5 the label, 7 the label color (default opaque
        // white), 3 the icon color (default the label color), and 6 whether the label is centered;
        // the array is recycled even if a read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, CommonUtils.tapAnimationAttrs, 0, 0);
        try {
            icon.setText(a.getString(2));
            text.setText(a.getString(5));
            labelColor = a.getColor(7, 0xffffffff);
            text.setTextColor(labelColor);
            iconColor = a.getColor(3, labelColor);
            icon.setTextColor(iconColor);
            if (a.getBoolean(6, false)) {
                text.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                text.setGravity(Gravity.START);
            }
        } finally {
            a.recycle();
        }
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Clickability follows the enabled state so a disabled button ignores taps as well as
        // looking grey.
        setClickable(enabled);
        if (!enabled) {
            final int disabledColor = getResources().getColor(R.color.disabled_menu_text);
            text.setTextColor(disabledColor);
            icon.setTextColor(disabledColor);
        } else {
            text.setTextColor(labelColor);
            icon.setTextColor(iconColor);
        }
    }

    public void setLabel(@StringRes int id) {
        text.setText(id);
    }

    public void setLabel(CharSequence label) {
        text.setText(label);
    }

}
