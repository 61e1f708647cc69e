package com.evernote.note.composer.richtext;

import android.os.Parcel;

/** Holds the span that HTML without a composer form is kept in. */
public class HtmlToSpannedConverter {

    /** Keeps the HTML of an element the composer can't show, so that it is written back unchanged. */
    public static class UnsupportedSpan implements EvernoteCustomSpan {
        public final String mHtml;

        public UnsupportedSpan(String html) {
            mHtml = html;
        }

        /** Reads what {@link #writeToParcel} wrote. */
        public UnsupportedSpan(Parcel in) {
            this(in.readString());
        }

        @Override
        public int getSpanId() {
            return 1005;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(mHtml);
        }
    }
}
