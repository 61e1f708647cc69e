/*
 * Parses an HTTPS shared-note link on a service host into its shard id, note GUID and note key,
 * and derives the note store URL for that shard. fromUri looks up a ten-entry LRU cache whose
 * create hook checks isValidUri and builds an instance only for URIs that match, so repeated
 * lookups of an equal Uri reuse one object. checkUserNote computes a flag from an account and
 * stores it. The Parcelable methods write and read every field in one fixed order.
 */
package com.evernote.publicinterface;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.evernote.client.AbstractAccount;
import com.evernote.constants.ServiceConstants;

import java.util.List;

import logging.TaggedLogger;

/**
 * Abstraction for shared notes.
 */
public class PublicNoteUrl implements Parcelable {

    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(PublicNoteUrl.class);

    private static final LruCache<Uri, PublicNoteUrl> CACHE = new LruCache<Uri, PublicNoteUrl>(10) {
        @Override
        protected PublicNoteUrl create(Uri uri) {
            return PublicNoteUrl.isValidUri(uri) ? new PublicNoteUrl(uri) : null;
        }
    };

    private final Uri mUri;
    private final String mNoteGuid;
    private final String mNoteKey;
    private final String mShardId;
    private final Uri mNoteStoreUrl;
    private Boolean mUserNote;

    /**
     * Returns a cached PublicNoteUrl instance for the given uri, or null if uri is null
     * or it does not represent a shared note url.
     */
    public static PublicNoteUrl fromUri(Uri uri) {
        return uri == null ? null : CACHE.get(uri);
    }

    public static boolean isValidUri(Uri uri) {
        if (uri == null) {
            return false;
        }

        if (!ServiceConstants.isServiceHost(uri.getHost())) {
            return false;
        }

        if (!"https".equals(uri.getScheme())) {
            return false;
        }

        List<String> segments = uri.getPathSegments();

        if (segments.size() != 5) {
            return false;
        }

        if (!segments.get(0).equals("shard") || !segments.get(2).equals("sh")) {
            return false;
        }
        return true;
    }

    protected PublicNoteUrl(Uri uri) {
        List<String> segments = uri.getPathSegments();

        mUri = uri;

        mNoteGuid = segments.get(3);
        mNoteKey = segments.get(4);
        mShardId = segments.get(1);

        mNoteStoreUrl = uri.buildUpon()
                .path(segments.get(0))
                .appendPath(segments.get(1))
                .appendPath("notestore")
                .build();
    }

    public String getNoteGuid() {
        return mNoteGuid;
    }

    public String getNoteKey() {
        return mNoteKey;
    }

    public Uri getNoteStoreUrl() {
        return mNoteStoreUrl;
    }

    public String getShardId() {
        return mShardId;
    }

    public Uri getUri() {
        return mUri;
    }

    /**
     * Returns true only when indexOfNote finds the GUID (index 0 or more) and getNameByGuid on the
     * tag cache gives null or empty. If that lookup throws, the error is logged and the result
     * stays false. The result is kept in mUserNote, which writeToParcel uses.
     */
    public boolean checkUserNote(@NonNull AbstractAccount account) {
        boolean isUserNote;
        if (account.getHelperSet().indexOfNote(mNoteGuid) < 0) {
            isUserNote = false;
        } else {
            isUserNote = false;
            try {
                isUserNote = TextUtils.isEmpty(account.getTagCache().getNameByGuid(mNoteGuid));
            } catch (Exception ex) {
                LOGGER.errorWithThrowable("Could not read value from db", ex);
            }
        }

        mUserNote = isUserNote;
        return mUserNote;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mUri, flags);
        dest.writeString(this.mNoteGuid);
        dest.writeString(this.mNoteKey);
        dest.writeString(this.mShardId);
        dest.writeParcelable(this.mNoteStoreUrl, flags);
        // A flag never set (null) and false are both written as 0, so an unchecked instance reads
        // back as false rather than null.
        dest.writeByte(Boolean.TRUE.equals(this.mUserNote) ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change to one method
     * must be made to the other.
     */
    protected PublicNoteUrl(Parcel in) {
        this.mUri = in.readParcelable(Uri.class.getClassLoader());
        this.mNoteGuid = in.readString();
        this.mNoteKey = in.readString();
        this.mShardId = in.readString();
        this.mNoteStoreUrl = in.readParcelable(Uri.class.getClassLoader());
        this.mUserNote = (1 == in.readByte());
    }

    public static final Creator<PublicNoteUrl> CREATOR = new Creator<PublicNoteUrl>() {
        public PublicNoteUrl createFromParcel(Parcel in) {
            return new PublicNoteUrl(in);
        }

        public PublicNoteUrl[] newArray(int size) {
            return new PublicNoteUrl[size];
        }
    };
}
