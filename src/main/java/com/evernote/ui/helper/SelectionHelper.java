/*
 * Backs a checkable list in which each row pairs a label with a value, and a parallel boolean
 * array records which rows are checked. Callers flip rows with toggle, getView draws each check
 * box from that array, and the getters read it back in row order.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evernote.note.composer.Attachment;
import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a multiple-choice dialog (the attachments of a note to export): each row is an
 * {@link Item} with a check box; the checked rows' values are what the dialog hands on.
 */
public class SelectionHelper extends BaseAdapter {

    /** One row: the label shown and the value handed on when it is checked. */
    public static class Item {
        public final String label;
        public final String value;

        public Item(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }

    private final Context context;
    private final List<Item> items;
    /**
     * Indexed like items; its length is fixed at construction, so it matches only while the item
     * list keeps that size.
     */
    private final boolean[] checked;

    public SelectionHelper(Context context, ArrayList<Attachment> attachments, ArrayList<Item> items) {
        this.context = context;
        // A null list becomes empty, so counts and arrays below are zero-length instead of
        // failing.
        this.items = items != null ? items : new ArrayList<Item>();
        this.checked = new boolean[this.items.size()];
    }

    public void toggle(int position) {
        // Only flips the stored state; a position outside the item range throws.
        checked[position] = !checked[position];
    }

    public String[] getSelectedValues() {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                values.add(items.get(i).value);
            }
        }
        return values.toArray(new String[0]);
    }

    public int[] getSelectedPositions() {
        // Counts checked rows first to size the result exactly, then fills it; for example,
        // checked {true,false,true} gives positions {0,2}.
        int count = 0;
        for (boolean c : checked) {
            if (c) {
                count++;
            }
        }
        int[] positions = new int[count];
        for (int i = 0, j = 0; i < checked.length; i++) {
            if (checked[i]) {
                positions[j++] = i;
            }
        }
        return positions;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row has its label and check box rewritten, so nothing from an earlier
        // position shows.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.selection_helper_row, parent, false);
        ((TextView) view.findViewById(R.id.label)).setText(items.get(position).label);
        ((CheckBox) view.findViewById(R.id.check)).setChecked(checked[position]);
        return view;
    }
}
