package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.text.style.AbsoluteSizeSpan;

/** An absolute font size of the composer text; its size and unit go to the parcel as AbsoluteSizeSpan writes them. */
public class EvernoteAbsoluteSizeSpan extends AbsoluteSizeSpan implements EvernoteCustomSpan {

    /** Reads what {@link #writeToParcel} wrote. */
    public EvernoteAbsoluteSizeSpan(Parcel in) {
        super(in);
    }

    @Override
    public int getSpanId() {
        return 1007;
    }
}
