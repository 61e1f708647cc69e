/*
 * Builds its content in code, one image row per privilege code, and marks the row for the current
 * code as selected. A tap posts the picked code on the app-wide RxBus and then dismisses, so the
 * window keeps no result or callback of its own.
 */
package com.evernote.ui.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.obnevio.eldaren.R;
import com.obnevio.profile.bean.FetchSharedEditPrivilege;

import bus.RxBus;

/**
 * Drop-down of the edit privileges a share can give (1 read only, 2 edit, 3 invitation); the
 * picked one is posted on RxBus as a {@link FetchSharedEditPrivilege}, which the sharing screen
 * receives in onChangeEditPrivilege.
 */
public class EditPrivilegePopupWindow extends PopupWindow {

    /**
     * PRIVILEGES and ICONS are parallel arrays: index i pairs a code with its icon, so both must
     * keep the same length and order.
     */
    private static final int[] PRIVILEGES = {1, 2, 3};
    private static final int[] ICONS = {R.drawable.ic_profile_edit_read_only, R.drawable.ic_profile_edit_editable,
            R.drawable.ic_profile_edit_invitation};

    public EditPrivilegePopupWindow(Activity activity, int currentPrivilege) {
        super(activity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < PRIVILEGES.length; i++) {
            // Copied to a final local so each anonymous listener captures its own code, for
            // example 2 for the second row.
            final int privilege = PRIVILEGES[i];
            ImageView row = new ImageView(activity);
            row.setImageResource(ICONS[i]);
            // A currentPrivilege outside 1 to 3 leaves every row unselected.
            row.setSelected(privilege == currentPrivilege);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FetchSharedEditPrivilege picked = new FetchSharedEditPrivilege();
                    picked.setPrivilege(privilege);
                    RxBus.getDefault().post(picked);
                    dismiss();
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable lets a tap outside the window or the back key
        // close it without posting anything.
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
