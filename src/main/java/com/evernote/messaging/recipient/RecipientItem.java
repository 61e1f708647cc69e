package com.evernote.messaging.recipient;

import android.os.Parcel;
import android.os.Parcelable;

import com.evernote.ui.avatar.AvatarInfo;

import tiers.ContactType;

/**
 * One recipient of a message or share: a user id and/or a contact id (email, phone or user id)
 * with its contact type.
 */
public class RecipientItem implements Parcelable {
    public int mUserId;
    public String mContactId;
    public ContactType mContactType;

    public RecipientItem() {
    }

    /** A user of the service, picked from an avatar. */
    public RecipientItem(AvatarInfo user) {
        mUserId = user.userId;
        mContactId = String.valueOf(user.userId);
        mContactType = ContactType.EVERNOTE;
    }

    protected RecipientItem(Parcel in) {
        mUserId = in.readInt();
        mContactId = in.readString();
        String type = in.readString();
        mContactType = type == null ? null : ContactType.valueOf(type);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mUserId);
        dest.writeString(mContactId);
        dest.writeString(mContactType == null ? null : mContactType.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecipientItem> CREATOR = new Creator<RecipientItem>() {
        @Override
        public RecipientItem createFromParcel(Parcel in) {
            return new RecipientItem(in);
        }

        @Override
        public RecipientItem[] newArray(int size) {
            return new RecipientItem[size];
        }
    };
}
