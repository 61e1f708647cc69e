/*
 * Maps one titled section onto list positions: position 0 is a header row that shows the title,
 * and each later position p shows items.get(p - 1). Subclasses supply getCount and draw the item
 * rows through getItemView, while getView builds the header itself.
 */
package com.evernote.messaging;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;
import com.obnevio.eldaren.R;

import java.util.List;

/** One titled section of a list: a header row that takes no clicks, then one row per item. */
abstract class SectionAdapter extends BaseAdapter {

    protected final Activity activity;
    protected final AbstractAccount account;
    protected final String title;
    protected List<?> items;

    SectionAdapter(Activity activity, AbstractAccount account, String title, List<?> items) {
        this.activity = activity;
        this.account = account;
        this.title = title;
        this.items = items;
    }

    /** The view of the row of items.get(position - 1). */
    abstract View getItemView(int position, View convertView, ViewGroup parent);

    @Override
    public Object getItem(int position) {
        // For example, position 0 returns the title and position 3 returns items.get(2).
        return position == 0 ? title : items.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep the ListView from handing a header view to getItemView, or an item
        // row to the header code, as convertView.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for the header means it never reports a tap.
        return position != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position != 0) {
            return getItemView(position, convertView, parent);
        }
        // A reused view is always a header view here, because only views of type 0 are passed back
        // for position 0.
        View v = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.message_thread_list_header_item, parent, false);
        ((TextView) v.findViewById(R.id.title)).setText(title);
        return v;
    }
}
