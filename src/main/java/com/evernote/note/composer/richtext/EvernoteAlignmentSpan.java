package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.text.style.AlignmentSpan;

/** The alignment of a composer paragraph; it goes to the parcel as AlignmentSpan.Standard writes it. */
public class EvernoteAlignmentSpan extends AlignmentSpan.Standard implements EvernoteCustomSpan {

    /** Reads what {@link #writeToParcel} wrote. */
    public EvernoteAlignmentSpan(Parcel in) {
        super(in);
    }

    @Override
    public int getSpanId() {
        return 1008;
    }
}
