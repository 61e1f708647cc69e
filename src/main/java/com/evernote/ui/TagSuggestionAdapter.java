package com.evernote.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists tag names, one row each; a row's view carries its {@link ViewHolder} as its tag.
 */
public class TagSuggestionAdapter extends ArrayAdapter<String> {

    /** The views of one row. */
    public static class ViewHolder {
        public TextView tagName;
    }

    public TagSuggestionAdapter(Context context, List<String> tagNames) {
        super(context, android.R.layout.simple_list_item_1, android.R.id.text1, tagNames);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.tagName = view.findViewById(android.R.id.text1);
            view.setTag(holder);
        }
        return view;
    }
}
