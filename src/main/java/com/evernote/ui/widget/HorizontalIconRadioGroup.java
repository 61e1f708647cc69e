/*
 * Keeps the checked child's id in checkedId. addView records any RadioButtonView that arrives
 * checked and hooks the shared GroupCheckListener onto each such child. setCheckedStateForView and
 * setCheckedId let package code change a child's state and the stored id.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Horizontal row of RadioButtonViews of which at most one is checked; checking one unchecks the
 * one checked before.
 */
public class HorizontalIconRadioGroup extends LinearLayout {

    /**
     * -1 means no child is checked; it stays -1 until a checked button is added or setCheckedId
     * runs.
     */
    int checkedId = -1;
    boolean protectFromCheckedChange = false;
    private final GroupCheckListener childListener = new GroupCheckListener(this);

    public HorizontalIconRadioGroup(Context context) {
        this(context, null);
    }

    public HorizontalIconRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof RadioButtonView) {
            RadioButtonView button = (RadioButtonView) child;
            // If several added buttons are already checked, the last one added sets the id.
            if (button.checked) {
                checkedId = button.getId();
            }
            button.setOnCheckedChangeWidgetListener(childListener);
        }
        super.addView(child, index, params);
    }

    void setCheckedStateForView(int viewId, boolean checked) {
        // Ids that don't name a RadioButtonView in this group are ignored.
        View view = findViewById(viewId);
        if (view instanceof RadioButtonView) {
            ((RadioButtonView) view).setChecked(checked);
        }
    }

    void setCheckedId(int id) {
        checkedId = id;
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    static class GroupCheckListener implements RadioButtonView.OnCheckedChangeWidgetListener {
        final HorizontalIconRadioGroup group;

        GroupCheckListener(HorizontalIconRadioGroup group) {
            this.group = group;
        }
    }
}
