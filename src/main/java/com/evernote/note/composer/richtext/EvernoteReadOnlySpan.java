package com.evernote.note.composer.richtext;

import android.os.Parcel;

/** Marks composer text that can't be edited; it keeps no data of its own. */
public class EvernoteReadOnlySpan implements EvernoteCustomSpan {

    public EvernoteReadOnlySpan() {
    }

    /** Reads what {@link #writeToParcel} wrote: nothing. */
    public EvernoteReadOnlySpan(Parcel in) {
    }

    @Override
    public int getSpanId() {
        return 1002;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }
}
