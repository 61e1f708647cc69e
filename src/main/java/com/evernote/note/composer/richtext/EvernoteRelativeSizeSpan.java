package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.text.style.RelativeSizeSpan;

/** A relative font size of the composer text, kept as its proportion. */
public class EvernoteRelativeSizeSpan extends RelativeSizeSpan implements EvernoteCustomSpan {
    public final float mProportion;

    public EvernoteRelativeSizeSpan(float proportion) {
        super(proportion);
        mProportion = proportion;
    }

    /** Reads what {@link #writeToParcel} wrote. */
    public EvernoteRelativeSizeSpan(Parcel in) {
        this(in.readFloat());
    }

    @Override
    public int getSpanId() {
        return 1004;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeFloat(mProportion);
    }
}
