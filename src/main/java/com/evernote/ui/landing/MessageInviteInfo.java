package com.evernote.ui.landing;

import android.os.Parcel;
import android.os.Parcelable;

/** A message invitation as passed between screens: the thread it invites to, -1 when none. */
public class MessageInviteInfo implements Parcelable {
    public long mThreadId = -1L;
    /** The name of who sent the invitation, as the server gave it; not carried in the parcel. */
    public String mInviterName;

    public MessageInviteInfo() {
    }

    protected MessageInviteInfo(Parcel in) {
        mThreadId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mThreadId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MessageInviteInfo> CREATOR = new Creator<MessageInviteInfo>() {
        @Override
        public MessageInviteInfo createFromParcel(Parcel in) {
            return new MessageInviteInfo(in);
        }

        @Override
        public MessageInviteInfo[] newArray(int size) {
            return new MessageInviteInfo[size];
        }
    };
}
