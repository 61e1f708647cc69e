/*
 * Keeps only the visible states passed in the starting intent and shows them through an
 * ArrayAdapter whose disabled rows are greyed and ignore taps. A tap returns RESULT_OK with the
 * tapped item's id and whether setNoteModified was called. updateStates can replace the rows while
 * the drawer is open.
 */
package com.evernote.note.composer.richtext.ce;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.ui.RightDrawerPopupActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The rich-text note's overflow menu, shown as a drawer from the right: one row per visible item
 * of "item_states"; a tap on an enabled row finishes with that item's id as "item_id" (request
 * 118 of the note screen).
 */
public class RightDrawerCeMenuActivity extends RightDrawerPopupActivity {
    public static final String EXTRA_ITEM_STATES = "item_states";
    public static final String EXTRA_ITEM_ID = "item_id";
    public static final String EXTRA_NOTE_MODIFIED = "note_modified";

    /**
     * The adapter is built on this very list, so updateStates changes it in place instead of
     * replacing it. Its positions are the list view's row positions.
     */
    private final List<MenuItemState> shownItems = new ArrayList<>();
    private ArrayAdapter<MenuItemState> adapter;
    private boolean noteModified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<MenuItemState>(this, android.R.layout.simple_list_item_1, shownItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                // Row views are reused for other positions, so the enabled flag is set on every
                // row, not only on disabled ones.
                row.setEnabled(getItem(position).enabled);
                return row;
            }

            @Override
            public boolean isEnabled(int position) {
                // False here stops the list view from calling the click listener for a disabled
                // row, so tapping one leaves the drawer open.
                return getItem(position).enabled;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent result = new Intent();
            // The position indexes the visible items only, not the intent's full list. With states
            // A (hidden), B and C, a tap on the second row returns C's id.
            result.putExtra(EXTRA_ITEM_ID, shownItems.get(position).itemId);
            result.putExtra(EXTRA_NOTE_MODIFIED, noteModified);
            setResult(RESULT_OK, result);
            finish();
        });
        setContentView(list);
        // A missing extra counts as an empty list, which shows an empty drawer.
        ArrayList<MenuItemState> states = getIntent().getParcelableArrayListExtra(EXTRA_ITEM_STATES);
        updateStates(states != null ? states : new ArrayList<>());
    }

    /** Shows the given states in place of the current ones. */
    public void updateStates(ArrayList<MenuItemState> states) {
        shownItems.clear();
        for (MenuItemState state : states) {
            if (state.visible) {
                shownItems.add(state);
            }
        }
        // The adapter is null until onCreate builds it, and onCreate then refills the list from
        // the intent.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** The note changed while the drawer was open; the result says so. */
    public void setNoteModified() {
        noteModified = true;
        // This result holds if the drawer closes without a tap. A later tap replaces it with
        // RESULT_OK and its own copy of the flag.
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_NOTE_MODIFIED, true));
    }

    /** What the drawer shows of one options-menu item. */
    public static class MenuItemState implements Parcelable {
        public final int itemId;
        public final String title;
        /** Shown instead of the title when set. */
        public String labelOverride;
        public boolean enabled;
        public boolean visible;

        public MenuItemState(MenuItem item) {
            itemId = item.getItemId();
            title = item.getTitle() != null ? item.getTitle().toString() : "";
            enabled = item.isEnabled();
            visible = item.isVisible();
        }

        /**
         * Reads the fields in the order writeToParcel writes them; changing one order without the
         * other mixes the fields up.
         */
        protected MenuItemState(Parcel in) {
            itemId = in.readInt();
            title = in.readString();
            labelOverride = in.readString();
            enabled = in.readByte() != 0;
            visible = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(itemId);
            dest.writeString(title);
            dest.writeString(labelOverride);
            dest.writeByte((byte) (enabled ? 1 : 0));
            dest.writeByte((byte) (visible ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            // The adapter shows each row as its toString, so a set labelOverride replaces the
            // title on screen.
            return labelOverride != null ? labelOverride : title;
        }

        public static final Creator<MenuItemState> CREATOR = new Creator<MenuItemState>() {
            @Override
            public MenuItemState createFromParcel(Parcel in) {
                return new MenuItemState(in);
            }

            @Override
            public MenuItemState[] newArray(int size) {
                return new MenuItemState[size];
            }
        };
    }
}
