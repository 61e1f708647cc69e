/*
 * A contact field that also holds where and how the field was found on a scanned card: position,
 * size, orientation and weight, all copied from a CardscanFieldInfo. These six ints are final and
 * set once, either from the info or from a parcel. equals and hashCode first apply the base checks
 * and then compare and mix in all six ints. The parcel format writes the base part first and then
 * the six ints in a fixed order, and the Parcel constructor reads them back in that same order.
 */
package com.evernote.cardscan;

import android.os.Parcel;

import androidx.annotation.NonNull;

public class ContactNoteDataCardScanField extends ContactNoteDataField {
    
    private final int mPosX;
    private final int mPosY;
    private final int mWidth;
    private final int mHeight;
    private final int mOrientation;
    private final int mWeight;

    public ContactNoteDataCardScanField(@NonNull ContactNoteDataFieldType type,
                                        ContactNoteDataFieldSourceType source,
                                        String label,
                                        CardscanFieldInfo info) {
        // info must be non-null. Its value becomes the field value and its other members fill the
        // six geometry ints.
        super(type, source, label, info.value);
        mPosX = info.x;
        mPosY = info.y;
        mWidth = info.width;
        mHeight = info.height;
        mWeight = info.weight;
        mOrientation = info.orientation;
    }

    /**
     * The other object must be a ContactNoteDataCardScanField. It then has to pass the base
     * comparison of type, source, label and value, and finally match all six geometry ints.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactNoteDataCardScanField)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        ContactNoteDataCardScanField that = (ContactNoteDataCardScanField) o;

        if (mPosX != that.mPosX) {
            return false;
        }
        if (mPosY != that.mPosY) {
            return false;
        }
        if (mWidth != that.mWidth) {
            return false;
        }
        if (mHeight != that.mHeight) {
            return false;
        }
        if (mOrientation != that.mOrientation) {
            return false;
        }
        return mWeight == that.mWeight;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    @Override
    public int hashCode() {
        // Starts from the base hash and mixes in each int with the usual 31 multiplier, so objects
        // equal under equals get equal hashes.
        int result = super.hashCode();
        result = 31 * result + mPosX;
        result = 31 * result + mPosY;
        result = 31 * result + mWidth;
        result = 31 * result + mHeight;
        result = 31 * result + mOrientation;
        result = 31 * result + mWeight;
        return result;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public int getPosX() {
        return mPosX;
    }

    public int getPosY() {
        return mPosY;
    }

    public int getWeight() {
        return mWeight;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ContactNoteDataCardScanField[");
        sb.append("type: ");
        // A null type is printed as null.
        sb.append(getType() != null ? getType().name() : null);
        sb.append("; value: ");
        sb.append(getValue());
        sb.append("; xPos: ");
        sb.append(mPosX);
        sb.append("; yPos: ");
        sb.append(mPosY);
        sb.append("; width: ");
        sb.append(mWidth);
        sb.append("; height: ");
        sb.append(mHeight);
        sb.append("; orient: ");
        sb.append(mOrientation);
        sb.append("; weight: ");
        sb.append(mWeight);
        sb.append("]");
        return sb.toString();
    }

    //-- parcelable implementation
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base members come first, then x, y, width, height, orientation and weight. The Parcel
        // constructor reads them back in exactly this order.
        super.writeToParcel(dest, flags);
        dest.writeInt(mPosX);
        dest.writeInt(mPosY);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mOrientation);
        dest.writeInt(mWeight);
    }

    protected ContactNoteDataCardScanField(Parcel in) {
        // The base part has to be read before the six ints, matching the order in writeToParcel.
        super(in);
        this.mPosX = in.readInt();
        this.mPosY = in.readInt();
        this.mWidth = in.readInt();
        this.mHeight = in.readInt();
        this.mOrientation = in.readInt();
        this.mWeight = in.readInt();
    }

    /**
     * Required by Parcelable. It makes parcelled card-scan fields come back as this subclass and
     * not as the base class.
     */
    public static final Creator<ContactNoteDataCardScanField> CREATOR = new Creator<ContactNoteDataCardScanField>() {
        @Override
        public ContactNoteDataCardScanField createFromParcel(Parcel source) {
            return new ContactNoteDataCardScanField(source);
        }

        @Override
        public ContactNoteDataCardScanField[] newArray(int size) {
            return new ContactNoteDataCardScanField[size];
        }
    };

}
