/*
 * Builds a horizontal row with a fixed text label and a nested row of avatar views. Each
 * setViewers call rebuilds that nested row from a viewer list. The label is made once in the
 * constructor, and only the avatar row changes afterwards. The whole layout's visibility follows
 * how many avatars the row holds after each rebuild.
 */
package com.evernote.ui.widget;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.avatar.AvatarInfo;
import com.evernote.ui.helper.ScreenUtils;
import com.obnevio.eldaren.R;

import java.util.List;

/**
 * A "viewing now" label followed by the avatars of the people looking at a note. Each avatar
 * carries its AvatarInfo as tag and gets the click listener. Hidden while nobody views.
 */
public class LabeledViewPresenceLayout extends LinearLayout {

    protected final AbstractAccount account;
    private final TextView label;
    private final LinearLayout avatars;

    public LabeledViewPresenceLayout(Activity activity, AbstractAccount account) {
        super(activity);
        this.account = account;
        setOrientation(HORIZONTAL);
        label = new TextView(activity);
        label.setText(R.string.presence_viewing_now);
        addView(label);
        avatars = new LinearLayout(activity);
        avatars.setOrientation(HORIZONTAL);
        addView(avatars);
    }

    public void setViewers(List<AvatarInfo> viewers, View.OnClickListener avatarClickListener) {
        // Clearing first makes each call replace the previous viewers instead of adding to them. A
        // viewer listed twice still gets two avatars.
        avatars.removeAllViews();
        // Every avatar is a 32dp square, converted to pixels once per call.
        int size = ScreenUtils.dpToPx(32);
        // A null list is treated like an empty one: no avatars are added.
        if (viewers != null) {
            for (AvatarInfo viewer : viewers) {
                AvatarImageView avatar = new AvatarImageView(getContext());
                avatar.setTag(viewer);
                avatar.setContentDescription(viewer.name);
                avatar.loadAvatar(viewer.avatarUrl);
                avatar.setOnClickListener(avatarClickListener);
                avatars.addView(avatar, new LinearLayout.LayoutParams(size, size));
            }
        }
        // The check reads the row's child count after the rebuild, so a null or empty list hides
        // the label as well.
        setVisibility(avatars.getChildCount() > 0 ? VISIBLE : GONE);
    }
}
