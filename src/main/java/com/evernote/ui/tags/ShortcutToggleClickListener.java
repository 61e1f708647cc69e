/*
 * Uses the account's notebook cache shortcut map as the source of truth, keyed by the TAG shortcut
 * type value, an underscore and the tag guid. Whether that key is present decides both whether the
 * fragment removes or adds the shortcut and which tint the icon gets.
 */
package com.evernote.ui.tags;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import com.evernote.android.room.types.ShortcutType;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;

import java.util.Map;

/**
 * Toggles the tag's shortcut and tints the shortcut icon to match.
 */
class ShortcutToggleClickListener implements View.OnClickListener {
    final TagListAdapter adapter;
    final TagListAdapter.TagListItem item;
    final ImageView imageView;

    ShortcutToggleClickListener(TagListAdapter adapter, TagListAdapter.TagListItem item, ImageView imageView) {
        this.adapter = adapter;
        this.item = item;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View v) {
        String tagUuid = ShortcutType.TAG.getValue() + "_" + item.guid;
        Map<String, String> shortcutMap = ServiceLocator.accountManager().getAccount().getNotebookCache().shortcutMap();
        int color;
        // The drawable is reset on every tap before the new tint is applied.
        imageView.setImageResource(R.drawable.redesign_vd_action_shortcut);
        // The map is read before the fragment changes it, so a present key means the tag is
        // currently a shortcut and gets removed with a transparent tint; otherwise it is added and
        // tinted green.
        if (shortcutMap.containsKey(tagUuid)) {
            adapter.fragment.removeShortcut(item);
            color = adapter.context.getResources().getColor(R.color.transparent);
        } else {
            adapter.fragment.addShortcut(item);
            color = adapter.context.getResources().getColor(R.color.redesign_color_green);
        }
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
