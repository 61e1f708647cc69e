package com.evernote.note.composer.richtext;

import android.os.Parcel;

/**
 * Marks text decrypted in the composer; it keeps the cipher text, its cipher and the password
 * hint it came from, as {@link EvernoteEncryptedTextSpan} does.
 */
public class EvernoteDecryptedTextSpan implements EvernoteCustomSpan {
    public final String mEncryptedText;
    public final String mCipher;
    public final String mHint;

    public EvernoteDecryptedTextSpan(String encryptedText, String cipher, String hint) {
        mEncryptedText = encryptedText;
        mCipher = cipher;
        mHint = hint;
    }

    /** Reads what {@link #writeToParcel} wrote. */
    public EvernoteDecryptedTextSpan(Parcel in) {
        this(in.readString(), in.readString(), in.readString());
    }

    @Override
    public int getSpanId() {
        return 1001;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mEncryptedText);
        out.writeString(mCipher);
        out.writeString(mHint);
    }
}
