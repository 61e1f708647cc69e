package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.text.style.QuoteSpan;

/** A block quote of the composer text; its stripe goes to the parcel as QuoteSpan writes it. */
public class EvernoteBlockQuoteSpan extends QuoteSpan implements EvernoteCustomSpan {

    /** Reads what {@link #writeToParcel} wrote. */
    public EvernoteBlockQuoteSpan(Parcel in) {
        super(in);
    }

    @Override
    public int getSpanId() {
        return 1006;
    }
}
