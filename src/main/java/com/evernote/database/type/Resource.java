package com.evernote.database.type;

import androidx.annotation.Nullable;

/**
 * A resource (attachment) of a note as its row of the resources table describes it: its MD5 hash,
 * MIME type, file, size, image dimensions, the camera it was taken with and its update sequence
 * number.
 */
public abstract class Resource {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public byte[] mResourceHash;
    public String mMime;
    public String mFileName;
    public String mResourceFile;
    public long mLength = -1;
    public int mWidth;
    public int mHeight;
    public int mUSN;
    public String mCameraMake;
    public String mCameraModel;

    /**
     * @return the hash as lowercase hex, or null without a hash
     */
    @Nullable
    public String getHash() {
        if (mResourceHash == null) {
            return null;
        }
        char[] chars = new char[mResourceHash.length * 2];
        for (int i = 0; i < mResourceHash.length; i++) {
            chars[i * 2] = HEX[(mResourceHash[i] >> 4) & 0xf];
            chars[i * 2 + 1] = HEX[mResourceHash[i] & 0xf];
        }
        return new String(chars);
    }
}
