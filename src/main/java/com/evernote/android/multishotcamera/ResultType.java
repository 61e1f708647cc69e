package com.evernote.android.multishotcamera;

/** What the camera hands back: the shots as images, or put together as one PDF. Stored by ordinal. */
public enum ResultType {
    IMAGES,
    PDF;

    public static final ResultType DEFAULT = IMAGES;

    /** The type stored as id (its ordinal); an unknown id gives DEFAULT. */
    public static ResultType fromId(int id) {
        ResultType[] values = values();
        return id >= 0 && id < values.length ? values[id] : DEFAULT;
    }
}
