/*
 * Loads one note's title and place once, in onCreate, and shows them when the view is built. The
 * guid comes from the fragment arguments, and the note's row is queried through the content
 * resolver on the thread calling onCreate, in the notes table first and then the linked notes
 * table. The result is left in fields that onCreateView reads later, so the load must finish
 * before the view is built. The location and history rows each get a click listener that is given
 * this fragment.
 */
package com.evernote.ui;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.publicinterface.ProviderContract;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;

/**
 * The info of one note (its guid in the arguments under {@link #EXTRA_NOTE_GUID}): its title, the
 * place it was made, opened on a map when tapped, and the way to its version history.
 */
public class NoteInfoFragment extends EvernoteFragment {

    static final TaggedLogger LOGGER = TaggedLogger.forClass(NoteInfoFragment.class);

    public static final String EXTRA_NOTE_GUID = "EXTRA_NOTE_GUID";

    /**
     * Null when there are no arguments or no guid under the key; then loadNote reads nothing and
     * the title stays null.
     */
    String noteGuid;
    String noteTitle;
    /** Where the note was made; null unless {@link #hasLocation}. */
    Location location;
    /**
     * True only when the row has both a latitude and a longitude; a row with just one of them
     * counts as having no place.
     */
    boolean hasLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        noteGuid = args != null ? args.getString(EXTRA_NOTE_GUID) : null;
        // Runs synchronously here, so noteTitle, hasLocation and location are filled before
        // onCreateView reads them.
        loadNote();
    }

    /** Reads the note's title and place from its row, among the notes and then the linked notes. */
    private void loadNote() {
        if (noteGuid == null) {
            return;
        }
        // Stops at the first table with a matching row, so linked notes are only queried when the
        // note is not among the notes; a guid found in neither leaves the fields at their
        // defaults.
        for (Uri uri : new Uri[]{ProviderContract.Notes.CONTENT_URI, ProviderContract.LinkedNotes.CONTENT_URI}) {
            Cursor c = Evernote.getAppContext().getContentResolver().query(uri,
                    new String[]{"title", "latitude", "longitude"}, "guid=?", new String[]{noteGuid}, null);
            // A null cursor from one table skips to the next.
            if (c == null) {
                continue;
            }
            try {
                if (c.moveToFirst()) {
                    noteTitle = c.getString(0);
                    // Column indexes follow the projection: 0 is title, 1 latitude, 2 longitude.
                    hasLocation = !c.isNull(1) && !c.isNull(2);
                    if (hasLocation) {
                        location = new Location("note");
                        location.setLatitude(c.getDouble(1));
                        location.setLongitude(c.getDouble(2));
                    }
                    // The finally block still closes the cursor on this return.
                    return;
                }
            } finally {
                c.close();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        // Null when no row was found, which leaves the title empty.
        titleView.setText(noteTitle);
        root.addView(titleView);
        TextView locationView = new TextView(context);
        if (hasLocation) {
            // Joins the doubles as text; latitude 40.5 and longitude -73.25 show as "40.5,
            // -73.25".
            locationView.setText(location.getLatitude() + ", " + location.getLongitude());
        } else {
            locationView.setText(R.string.note_info_no_location);
        }
        // The listener is attached whether or not the note has a place.
        locationView.setOnClickListener(new NoteInfoLocationClickListener(this));
        root.addView(locationView);
        TextView historyView = new TextView(context);
        historyView.setText(R.string.note_history);
        historyView.setOnClickListener(new NoteInfoHistoryClickListener(this));
        root.addView(historyView);
        return root;
    }
}
