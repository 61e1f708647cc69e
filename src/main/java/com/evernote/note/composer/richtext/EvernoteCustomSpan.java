package com.evernote.note.composer.richtext;

import android.os.Parcel;

/**
 * A span of the note composer that keeps data of its own: ParcelableSpannedText writes its id and
 * then its data, and rebuilds it from the parcel by that id.
 */
public interface EvernoteCustomSpan {
    int getSpanId();

    void writeToParcel(Parcel out, int flags);
}
