/*
 * One contact field, such as an email, with a type, a source, a label, a value and a flag marking
 * user edits. Both nested enums parcel themselves as their ordinal and are read back through
 * values(), so reordering or inserting constants changes what ints already written in parcels
 * mean. equals and hashCode use type, source, label and value but ignore the user-modified flag.
 * The parcel format writes a presence byte and value for each nullable member, then a flag byte,
 * and the protected Parcel constructor reads them in the same order so subclasses can read the
 * base part first.
 */
package com.evernote.cardscan;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ContactNoteDataField implements Parcelable {

    /**
     * Records where a field value came from. The ordinal written to a parcel is tied to the order
     * of these constants.
     */
    public enum ContactNoteDataFieldSourceType implements Parcelable {
        UNKNOWN_SOURCE,
        BUSINESS_CARD,
        ADDRESS_BOOK,
        SNS_LINKEDIN,
        SNS_FACEBOOK;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes only the ordinal, so ADDRESS_BOOK is written as 2.
            dest.writeInt(ordinal());
        }

        public static final Creator<ContactNoteDataFieldSourceType> CREATOR = new Creator<ContactNoteDataFieldSourceType>() {
            @Override
            public ContactNoteDataFieldSourceType createFromParcel(Parcel source) {
                // Maps the int back through values(). Any int outside 0 to 4 throws
                // ArrayIndexOutOfBoundsException.
                return values()[source.readInt()];
            }

            @Override
            public ContactNoteDataFieldSourceType[] newArray(int size) {
                return new ContactNoteDataFieldSourceType[size];
            }
        };
    }

    /**
     * Sixteen kinds of field, numbered 0 to 15 by ordinal. getEmailFields in ContactNoteData
     * filters on EMAIL.
     */
    public enum ContactNoteDataFieldType implements Parcelable{
        NAME, EMAIL, PHONE, FAX, MOBILE,
        TITLE, COMPANY, URL, WEB, ADDRESS,
        TWITTER, PICTURE_URL, WEIBO, LINKEDIN, FACEBOOK,
        NOTE;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes only the ordinal, so EMAIL is written as 1.
            dest.writeInt(ordinal());
        }

        public static final Creator<ContactNoteDataFieldType> CREATOR = new Creator<ContactNoteDataFieldType>() {
            @Override
            public ContactNoteDataFieldType createFromParcel(Parcel source) {
                // Any int outside 0 to 15 throws ArrayIndexOutOfBoundsException.
                return values()[source.readInt()];
            }

            @Override
            public ContactNoteDataFieldType[] newArray(int size) {
                return new ContactNoteDataFieldType[size];
            }
        };

    }

    private ContactNoteDataFieldType mType;
    private ContactNoteDataFieldSourceType mSource;
    private String mLabel;
    private String mValue;
    /**
     * False by default. It changes only through setUserModified or when read back from a parcel.
     */
    private boolean mUserModified;

    /**
     * Represents a field in a contact, e.g. an email address.
     */
    public ContactNoteDataField(@NonNull ContactNoteDataFieldType type,
                                ContactNoteDataFieldSourceType source,
                                String label,
                                String value) {
        // Label and value are stored as given and may be null.
        mType = type;
        mSource = source;
        mLabel = label;
        mValue = value;
    }

    public String getLabel() {
        return mLabel;
    }

    public ContactNoteDataFieldSourceType getSource() {
        return mSource;
    }

    public ContactNoteDataFieldType getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }

    public boolean isUserModified() {
        return mUserModified;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // A subclass instance passes this test, so the base comparison can also hold against a
        // ContactNoteDataCardScanField.
        if (!(o instanceof ContactNoteDataField)) {
            return false;
        }

        ContactNoteDataField that = (ContactNoteDataField) o;

        // Enum constants are compared by identity, and two null types count as equal.
        if (mType != that.mType) {
            return false;
        }
        if (mSource != that.mSource) {
            return false;
        }
        // Null-safe: two null labels are equal, while a null label and a non-null label are not.
        if (mLabel != null ? !mLabel.equals(that.mLabel) : that.mLabel != null) {
            return false;
        }
        return mValue != null ? mValue.equals(that.mValue) : that.mValue == null;

    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public void setUserModified(boolean userModified) {
        this.mUserModified = userModified;
    }

    @Override
    public int hashCode() {
        // A null member adds 0. The hash uses the same four members as equals, so equal fields
        // hash alike.
        int result = mType != null ? mType.hashCode() : 0;
        result = 31 * result + (mSource != null ? mSource.hashCode() : 0);
        result = 31 * result + (mLabel != null ? mLabel.hashCode() : 0);
        result = 31 * result + (mValue != null ? mValue.hashCode() : 0);
        return result;
    }

    public void setValue(String value) {
        this.mValue = value;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ContactNoteDataField{ type:");
        sb.append(mType != null ? mType.name() : null);
        sb.append(", label:");
        final String label = mLabel != null ?
                new StringBuilder().append("\"").append(mLabel).append("\"").toString()
                : "null";
        sb.append(label);
        sb.append(", value:\"");
        // The value goes between quotes even when it is null, giving value:"null", unlike the
        // label above, which prints null bare.
        sb.append(mValue);
        sb.append("\", source:\"");
        sb.append(mSource);
        sb.append("\", userModified:\"");
        sb.append(mUserModified);
        sb.append("\" }");

        return sb.toString();
    }

    //-- parcelable implementation
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nullable member gets a presence byte, 1 followed by its data or 0 alone. The Parcel
        // constructor checks the same bytes in the same order.
        if (mType == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            // writeParcelable records the enum class and then its own ordinal, which
            // readParcelable needs to find CREATOR.
            dest.writeParcelable(this.mType, flags);
        }
        if (mSource == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeParcelable(this.mSource, flags);
        }
        if (mLabel == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(this.mLabel);
        }
        if (mValue == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(this.mValue);
        }
        // The flag is always written as a 0 or 1 byte with no presence byte, because a boolean
        // cannot be null.
        dest.writeByte((byte) (mUserModified ? 1 : 0));
    }

    protected ContactNoteDataField(Parcel in) {
        // When the presence byte is not 1, the member is left null and nothing is read for it.
        if (in.readByte() == 1) {
            this.mType = in.readParcelable(ContactNoteDataFieldType.class.getClassLoader());
        }
        if (in.readByte() == 1) {
            this.mSource = in.readParcelable(ContactNoteDataFieldSourceType.class.getClassLoader());
        }
        if (in.readByte() == 1) {
            this.mLabel = in.readString();
        }
        if (in.readByte() == 1) {
            this.mValue = in.readString();
        }
        this.mUserModified = in.readByte() == 1;
    }

    /**
     * Required by Parcelable. It rebuilds base fields through the protected Parcel constructor.
     */
    public static final Creator<ContactNoteDataField> CREATOR = new Creator<ContactNoteDataField>() {
        @Override
        public ContactNoteDataField createFromParcel(Parcel source) {
            return new ContactNoteDataField(source);
        }

        @Override
        public ContactNoteDataField[] newArray(int size) {
            return new ContactNoteDataField[size];
        }
    };

}
