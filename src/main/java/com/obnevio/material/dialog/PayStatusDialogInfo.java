/*
 * Carries the payment result dialog's content in public fields and moves it through a Parcel, so
 * it can be stored in fragment arguments. A null string means hidden or default. An int of 0 means
 * unset, both for colours and for drawable resource ids. Builder fills one instance field by
 * field, and build returns that same instance, so later setter calls on the same Builder change an
 * info that was already built.
 */
package com.obnevio.material.dialog;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What CommonPayResultDialog shows: texts, colours and drawables, each left out when unset (null
 * or 0). Built with {@link Builder} and passed to the dialog as the "key_info" argument.
 */
public class PayStatusDialogInfo implements Parcelable {
    /**
     * Texts, written and read as strings in this order.
     */
    public String header;
    public String title;
    public String subtitle;
    public String statusText;
    public String description;
    public String message;
    public String hint;
    public String buttonText;
    /**
     * Colour ints; 0 means unset, so fully transparent black cannot be chosen.
     */
    public int titleColor;
    public int descriptionColor;
    public int buttonColor;
    public int buttonTextColor;
    public int buttonBackgroundColor;
    public int backgroundColor;
    /**
     * Drawable resource ids; 0 means none.
     */
    public int background;
    public int closeIcon;
    public int icon;

    public PayStatusDialogInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: the eight strings first,
     * then the nine ints. A new field must go in the same place in both methods, or every later
     * value is read into the wrong field.
     */
    protected PayStatusDialogInfo(Parcel in) {
        header = in.readString();
        title = in.readString();
        subtitle = in.readString();
        statusText = in.readString();
        description = in.readString();
        message = in.readString();
        hint = in.readString();
        buttonText = in.readString();
        titleColor = in.readInt();
        descriptionColor = in.readInt();
        buttonColor = in.readInt();
        buttonTextColor = in.readInt();
        buttonBackgroundColor = in.readInt();
        backgroundColor = in.readInt();
        background = in.readInt();
        closeIcon = in.readInt();
        icon = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(header);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(statusText);
        dest.writeString(description);
        dest.writeString(message);
        dest.writeString(hint);
        dest.writeString(buttonText);
        dest.writeInt(titleColor);
        dest.writeInt(descriptionColor);
        dest.writeInt(buttonColor);
        dest.writeInt(buttonTextColor);
        dest.writeInt(buttonBackgroundColor);
        dest.writeInt(backgroundColor);
        dest.writeInt(background);
        dest.writeInt(closeIcon);
        dest.writeInt(icon);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * Rebuilds the info when the arguments bundle is unparcelled, such as after the dialog is
     * recreated.
     */
    public static final Creator<PayStatusDialogInfo> CREATOR = new Creator<PayStatusDialogInfo>() {
        @Override
        public PayStatusDialogInfo createFromParcel(Parcel in) {
            return new PayStatusDialogInfo(in);
        }

        @Override
        public PayStatusDialogInfo[] newArray(int size) {
            return new PayStatusDialogInfo[size];
        }
    };

    public static class Builder {
        /**
         * The single instance that every setter writes into and that build returns.
         */
        private final PayStatusDialogInfo info = new PayStatusDialogInfo();

        public Builder setHeader(String header) { info.header = header; return this; }
        public Builder setTitle(String title) { info.title = title; return this; }
        public Builder setSubtitle(String subtitle) { info.subtitle = subtitle; return this; }
        public Builder setStatusText(String statusText) { info.statusText = statusText; return this; }
        public Builder setDescription(String description) { info.description = description; return this; }
        public Builder setMessage(String message) { info.message = message; return this; }
        public Builder setHint(String hint) { info.hint = hint; return this; }
        public Builder setButtonText(String buttonText) { info.buttonText = buttonText; return this; }
        public Builder setTitleColor(int color) { info.titleColor = color; return this; }
        public Builder setDescriptionColor(int color) { info.descriptionColor = color; return this; }
        public Builder setButtonColor(int color) { info.buttonColor = color; return this; }
        public Builder setButtonTextColor(int color) { info.buttonTextColor = color; return this; }
        public Builder setButtonBackgroundColor(int color) { info.buttonBackgroundColor = color; return this; }
        public Builder setBackgroundColor(int color) { info.backgroundColor = color; return this; }
        public Builder setBackground(int drawableRes) { info.background = drawableRes; return this; }
        public Builder setCloseIcon(int drawableRes) { info.closeIcon = drawableRes; return this; }
        public Builder setIcon(int drawableRes) { info.icon = drawableRes; return this; }

        /**
         * Returns the same object on each call, not a copy.
         */
        public PayStatusDialogInfo build() {
            return info;
        }
    }
}
