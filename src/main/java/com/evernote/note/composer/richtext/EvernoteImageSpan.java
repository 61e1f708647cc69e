package com.evernote.note.composer.richtext;

import android.os.Parcel;

/** Marks an image in the composer text by the uri of the image it shows. */
public class EvernoteImageSpan implements EvernoteCustomSpan {
    public final String mSource;

    public EvernoteImageSpan(String source) {
        mSource = source;
    }

    /** Reads what {@link #writeToParcel} wrote. */
    public EvernoteImageSpan(Parcel in) {
        this(in.readString());
    }

    @Override
    public int getSpanId() {
        return 1003;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mSource);
    }
}
