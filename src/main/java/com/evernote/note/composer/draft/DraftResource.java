/*
 * Holds one note resource on top of the inherited Resource fields and is filled in one of four
 * ways: from explicit values, by copying another instance, from a database Cursor row, or from a
 * Parcel. The Parcel constructor reads fields in exactly the order writeToParcel writes them, so
 * the two must change together. mAccount is not written to the parcel and comes back null after a
 * round trip. Cursor rows are read by column name, so a query may select any subset of the
 * columns.
 */
package com.evernote.note.composer.draft;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.evernote.client.AbstractAccount;
import com.evernote.database.type.Resource;

/**
 * One resource (attachment) of a note being edited: where its data is, its MD5 hash, MIME type,
 * size and the server fields it was synced with. Rows of the resources and linked_resources tables
 * load through the Cursor constructor.
 */
public class DraftResource extends Resource implements Parcelable {

    /**
     * Lets Android rebuild instances from a Parcel through the protected Parcel constructor, as
     * the Parcelable contract requires.
     */
    public static final Parcelable.Creator<DraftResource> CREATOR = new Parcelable.Creator<DraftResource>() {
        @Override
        public DraftResource createFromParcel(Parcel src) {
            return new DraftResource(src);
        }

        @Override
        public DraftResource[] newArray(int size) {
            return new DraftResource[size];
        }
    };

    /**
     * Where the data is read from; for database rows it is parsed from resource_file.
     */
    protected Uri mUri;
    public String mGuid;
    public String mNoteGuid;
    public boolean mIsAttachment;
    public boolean mbCached;
    public boolean mIsLinked;
    public String mInkSignature;
    public Bundle mAppData;
    /**
     * Among this class's constructors, only the copy constructor sets it; otherwise it stays null.
     */
    protected AbstractAccount mAccount;

    /**
     * @param hash the MD5 hash of the data
     */
    public DraftResource(Uri uri, byte[] hash, String mime) {
        mUri = uri;
        mResourceHash = hash;
        mMime = mime;
    }

    /**
     * Copies references field by field, so the Uri, the hash array, the app-data Bundle and the
     * account are shared with other, not duplicated.
     */
    public DraftResource(DraftResource other) {
        mUri = other.mUri;
        mResourceHash = other.mResourceHash;
        mMime = other.mMime;
        mGuid = other.mGuid;
        mNoteGuid = other.mNoteGuid;
        mFileName = other.mFileName;
        mResourceFile = other.mResourceFile;
        mLength = other.mLength;
        mWidth = other.mWidth;
        mHeight = other.mHeight;
        mUSN = other.mUSN;
        mCameraMake = other.mCameraMake;
        mCameraModel = other.mCameraModel;
        mIsAttachment = other.mIsAttachment;
        mbCached = other.mbCached;
        mIsLinked = other.mIsLinked;
        mInkSignature = other.mInkSignature;
        mAppData = other.mAppData;
        mAccount = other.mAccount;
    }

    /**
     * Reads a row of the resources (or, with linked, linked_resources) table; absent columns stay
     * unset.
     */
    public DraftResource(Cursor cursor, boolean linked) {
        mIsLinked = linked;
        mGuid = string(cursor, "guid");
        mNoteGuid = string(cursor, "note_guid");
        mResourceFile = string(cursor, "resource_file");
        mMime = string(cursor, "mime");
        mFileName = string(cursor, "filename");
        mCameraMake = string(cursor, "camera_make");
        mCameraModel = string(cursor, "camera_model");
        mInkSignature = string(cursor, "ink_signature");
        // The hash is read as a blob and stays unset when the column is missing or NULL.
        int index = cursor.getColumnIndex("hash");
        if (index >= 0 && !cursor.isNull(index)) {
            mResourceHash = cursor.getBlob(index);
        }
        // Missing or NULL width, height and usn become 0; the long values are cast to int, keeping
        // only the low 32 bits.
        mWidth = (int) number(cursor, "width", 0);
        mHeight = (int) number(cursor, "height", 0);
        mUSN = (int) number(cursor, "usn", 0);
        // Length defaults to -1, not 0, when the column is missing or NULL.
        mLength = number(cursor, "length", -1);
        // Flags are stored as numbers: any non-zero value is true, and a missing or NULL column is
        // false.
        mbCached = number(cursor, "cached", 0) != 0;
        mIsAttachment = number(cursor, "attachment", 0) != 0;
        // Without resource_file, mUri stays null.
        if (mResourceFile != null) {
            mUri = Uri.parse(mResourceFile);
        }
    }

    protected DraftResource(Parcel src) {
        // Each read must match writeToParcel's order; a single mismatch shifts every later value.
        mUri = src.readParcelable(Uri.class.getClassLoader());
        mResourceHash = src.createByteArray();
        mMime = src.readString();
        mGuid = src.readString();
        mNoteGuid = src.readString();
        mFileName = src.readString();
        mResourceFile = src.readString();
        mLength = src.readLong();
        mWidth = src.readInt();
        mHeight = src.readInt();
        mUSN = src.readInt();
        mCameraMake = src.readString();
        mCameraModel = src.readString();
        mIsAttachment = src.readInt() != 0;
        mbCached = src.readInt() != 0;
        mIsLinked = src.readInt() != 0;
        mInkSignature = src.readString();
        // mAccount is not in the parcel, so it stays null here.
        mAppData = src.readBundle(getClass().getClassLoader());
    }

    @Nullable
    private static String string(Cursor cursor, String column) {
        // getColumnIndex returns -1 for a column the query did not select, and that case maps to
        // null just like a NULL value.
        int index = cursor.getColumnIndex(column);
        return index >= 0 && !cursor.isNull(index) ? cursor.getString(index) : null;
    }

    /**
     * Same lookup as string, returning defaultValue for a missing or NULL column.
     */
    private static long number(Cursor cursor, String column, long defaultValue) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 && !cursor.isNull(index) ? cursor.getLong(index) : defaultValue;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null Uri or hash is written as null and read back as null by the Parcel constructor.
        dest.writeParcelable(mUri, flags);
        dest.writeByteArray(mResourceHash);
        dest.writeString(mMime);
        dest.writeString(mGuid);
        dest.writeString(mNoteGuid);
        dest.writeString(mFileName);
        dest.writeString(mResourceFile);
        dest.writeLong(mLength);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mUSN);
        dest.writeString(mCameraMake);
        dest.writeString(mCameraModel);
        dest.writeInt(mIsAttachment ? 1 : 0);
        dest.writeInt(mbCached ? 1 : 0);
        dest.writeInt(mIsLinked ? 1 : 0);
        dest.writeString(mInkSignature);
        dest.writeBundle(mAppData);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    @Nullable
    public AbstractAccount getAccount() {
        return mAccount;
    }

    @Nullable
    public String getHexHash() {
        return getHash();
    }

    public String getGuid() {
        return mGuid;
    }

    public boolean isLinked() {
        return mIsLinked;
    }
}
