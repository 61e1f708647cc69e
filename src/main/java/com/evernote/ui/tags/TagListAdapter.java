/*
 * Turns each tag item into a row, shared by reference with the fragment, which refills that list
 * before calling notifyDataSetChanged. Shortcut state is not stored in the items; each time a row
 * is drawn it is read from the account's notebook cache. Every row's icon gets its own toggle
 * listener, which holds this adapter and the item.
 */
package com.evernote.ui.tags;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.android.room.types.ShortcutType;
import com.obnevio.eldaren.R;

import java.util.List;

/**
 * Rows of the account's tags, each with a shortcut icon; tapping the icon makes the tag a shortcut
 * or drops it (ShortcutToggleClickListener). The icon is tinted green while the tag is a shortcut.
 */
class TagListAdapter extends BaseAdapter {

    /** One tag of the list. */
    static class TagListItem {
        final String guid;
        final String name;

        TagListItem(String guid, String name) {
            this.guid = guid;
            this.name = name;
        }
    }

    final TagsListFragment fragment;
    final Context context;
    private final List<TagListItem> items;

    TagListAdapter(TagsListFragment fragment, Context context, List<TagListItem> items) {
        this.fragment = fragment;
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TagListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they belong to a row slot, not to a tag, and change when the list
        // reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagListItem item = items.get(position);
        // convertView is not reused; each call inflates a new row.
        View row = LayoutInflater.from(context).inflate(R.layout.item_tags_list, parent, false);
        ((TextView) row.findViewById(R.id.tag_list_name)).setText(item.name);
        ImageView shortcut = row.findViewById(R.id.tag_list_shortcut);
        // Cache key is the tag shortcut type's value, an underscore, then the tag guid.
        boolean isShortcut = fragment.getAccount().getNotebookCache().shortcutMap()
                .containsKey(ShortcutType.TAG.getValue() + "_" + item.guid);
        // With a transparent colour, SRC_ATOP leaves the icon's own pixels unchanged, so only
        // shortcut tags look tinted.
        shortcut.setColorFilter(context.getResources().getColor(isShortcut ? R.color.redesign_color_green : R.color.transparent),
                PorterDuff.Mode.SRC_ATOP);
        shortcut.setOnClickListener(new ShortcutToggleClickListener(this, item, shortcut));
        return row;
    }
}
