/*
 * Parcelable container for a contact: its fields, its card image hashes, one profile image hash
 * and a list of profile image URLs. The public constructor copies each incoming collection into a
 * private ArrayList, turning null into an empty list, and setFields copies as well. The getters
 * for the lists return read-only views over the live lists, so later calls to addField or
 * addCardImageHash show through them. writeToParcel and the Parcel constructor share one fixed
 * order: field count, then a presence byte and parcelable per field, then the card hash list, then
 * a presence byte and the profile hash, then the URL list.
 */
package com.evernote.cardscan;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ContactNoteData implements Parcelable {

    /**
     * May hold null entries. The parcel round trip keeps them by writing a presence byte for each
     * entry.
     */
    private ArrayList<ContactNoteDataField> mFields;
    private ArrayList<String> mCardImageResourceHashes;
    /**
     * The only nullable member set by the constructor. toString prints it as null, and the parcel
     * marks it with a presence byte.
     */
    private String mProfileImageResourceHash;
    private ArrayList<String> mProfileImageUrls;

    /**
     * Each collection is copied, so later changes by the caller do not affect this object.
     * profileImageResourceHash is stored as given and may be null.
     */
    public ContactNoteData(Collection<ContactNoteDataField> fields, Collection<String> cardImageResourceHashes, String profileImageResourceHash, List<String> profileImageUrls) {

        if (fields == null) {
            mFields = new ArrayList<ContactNoteDataField>();
        } else {
            mFields = new ArrayList<ContactNoteDataField>(fields);
        }

        if (cardImageResourceHashes == null) {
            mCardImageResourceHashes = new ArrayList<String>();
        } else {
            mCardImageResourceHashes = new ArrayList<String>(cardImageResourceHashes);
        }

        mProfileImageResourceHash = profileImageResourceHash;

        if (profileImageUrls == null) {
            mProfileImageUrls = new ArrayList<String>();
        } else {
            mProfileImageUrls = new ArrayList<String>(profileImageUrls);
        }
    }

    public void addCardImageHash(String cardImageResourceHash) {
        // Appends without any duplicate or null check.
        mCardImageResourceHashes.add(cardImageResourceHash);
    }

    public void addField(ContactNoteDataField field) {
        mFields.add(field);
    }

    public List<String> getCardImageResourceHashes() {
        // The view follows the live list and is not a snapshot. It rejects writes, but hashes
        // added later still appear in it.
        return Collections.unmodifiableList(mCardImageResourceHashes);
    }

    /**
     * Builds a new list on each call, keeping field order, and returns it empty when there are no
     * EMAIL fields. Every entry must be non-null, because getType is called on each one.
     */
    public Collection<ContactNoteDataField> getEmailFields() {
        Collection<ContactNoteDataField> emails = new ArrayList<>();
        for (ContactNoteDataField f : mFields) {
            if (f.getType() == ContactNoteDataField.ContactNoteDataFieldType.EMAIL) {
                emails.add(f);
            }
        }

        return emails;
    }

    public List<ContactNoteDataField> getFields() {
        return Collections.unmodifiableList(mFields);
    }

    public String getProfileImageResourceHash() {
        return mProfileImageResourceHash;
    }

    public List<String> getProfileImageUrls() {
        return Collections.unmodifiableList(mProfileImageUrls);
    }

    public void removeFields(Collection<? extends ContactNoteDataField> fields) {
        // removeAll matches by equals, so it drops every stored field equal to any given one,
        // duplicates included. For card-scan fields this equality also compares position and size.
        mFields.removeAll(fields);
    }

    public void setFields(Collection<ContactNoteDataField> fields) {
        // Replaces the list with a copy of the argument. A null argument makes the ArrayList
        // constructor throw NullPointerException.
        mFields = new ArrayList<ContactNoteDataField>(fields);
    }

    public void setProfileImageResourceHash(String profileImageHash) {
        mProfileImageResourceHash = profileImageHash;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ContactNoteData{ fields:[ ");
        String delim = "";
        for (final ContactNoteDataField f : mFields) {
            sb.append(delim);
            sb.append(f.toString());
            delim = ", ";
        }
        sb.append(" ], profileImageUrl:");
        // The whole URL list is printed through List.toString inside quotes, so URLs a and b
        // appear as profileImageUrl:"[a, b]".
        final String profileImagesListStr = mProfileImageUrls != null ? new StringBuilder().append("\"").append(mProfileImageUrls).append("\"").toString() : "null";
        sb.append(profileImagesListStr);
        sb.append(", profileImageResourceHash:");
        final String profileImageHashesListStr = mProfileImageResourceHash != null ? new StringBuilder().append("\"").append(mProfileImageResourceHash).append("\"").toString() : "null";
        sb.append(profileImageHashesListStr);
        sb.append(", cardImageResourceHashed:[ ");
        delim = "";
        for (final String s : mCardImageResourceHashes) {
            sb.append(delim);
            // Each hash is printed in quotes, while a null entry is printed bare as null.
            final String str = s != null ? new StringBuilder().append("\"").append(s).append("\"").toString() : "null";
            sb.append(str);
            delim = ", ";
        }
        sb.append(" ] }");

        return sb.toString();
    }

    //-- parcelable implementation
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count goes first so the reader knows how many presence-byte entries follow.
        int size = mFields.size();
        dest.writeInt(size);
        for (int i = 0; i < size; i++) {
            ContactNoteDataField o = mFields.get(i);
            // Byte 1 means a parcelable follows and byte 0 means a null entry. The reader relies
            // on this byte to keep its position in the parcel.
            if (o != null) {
                dest.writeByte((byte) 1);
                dest.writeParcelable(o, flags);
            } else {
                dest.writeByte((byte) 0);
            }
        }
        // The order of these writes must match the reads in the Parcel constructor exactly.
        dest.writeStringList(mCardImageResourceHashes);
        if (mProfileImageResourceHash == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(mProfileImageResourceHash);
        }
        dest.writeStringList(mProfileImageUrls);
    }

    protected ContactNoteData(Parcel in) {
        int fieldsSize = in.readInt();
        this.mFields = new ArrayList<ContactNoteDataField>(fieldsSize);
        for (int i = 0; i < fieldsSize; i++) {
            byte nullCheck = in.readByte();
            if (nullCheck == 1) {
                // readParcelable rebuilds the class that writeParcelable recorded, so
                // ContactNoteDataCardScanField entries come back as that subclass.
                ContactNoteDataField field = in.readParcelable(ContactNoteDataField.class.getClassLoader());
                this.mFields.add(field);
            } else {
                this.mFields.add(null);
            }
        }

        this.mCardImageResourceHashes = in.createStringArrayList();

        // If the presence byte is 0, the hash stays null and nothing more is read for it.
        byte nullCheck = in.readByte();
        if (nullCheck == 1) {
            mProfileImageResourceHash = in.readString();
        }

        this.mProfileImageUrls = in.createStringArrayList();
    }

    /**
     * Required by Parcelable. It rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<ContactNoteData> CREATOR = new Creator<ContactNoteData>() {
        @Override
        public ContactNoteData createFromParcel(Parcel source) {
            return new ContactNoteData(source);
        }

        @Override
        public ContactNoteData[] newArray(int size) {
            return new ContactNoteData[size];
        }
    };
}
