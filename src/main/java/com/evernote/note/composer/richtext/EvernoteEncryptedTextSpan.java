package com.evernote.note.composer.richtext;

import android.os.Parcel;

/** Marks encrypted text in the composer: the cipher text, its cipher and the password hint. */
public class EvernoteEncryptedTextSpan implements EvernoteCustomSpan {
    public final String mEncryptedText;
    public final String mCipher;
    public final String mHint;

    public EvernoteEncryptedTextSpan(String encryptedText, String cipher, String hint) {
        mEncryptedText = encryptedText;
        mCipher = cipher;
        mHint = hint;
    }

    /** Reads what {@link #writeToParcel} wrote. */
    public EvernoteEncryptedTextSpan(Parcel in) {
        this(in.readString(), in.readString(), in.readString());
    }

    @Override
    public int getSpanId() {
        return 1000;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mEncryptedText);
        out.writeString(mCipher);
        out.writeString(mHint);
    }
}
