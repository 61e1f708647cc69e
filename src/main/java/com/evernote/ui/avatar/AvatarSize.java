package com.evernote.ui.avatar;

/** The sizes, in pixels, that avatar pictures are scaled to. */
public enum AvatarSize {
    XLARGE(512, 512);

    private final int widthPx;
    private final int heightPx;

    AvatarSize(int widthPx, int heightPx) {
        this.widthPx = widthPx;
        this.heightPx = heightPx;
    }

    public int getWidthPx() {
        return widthPx;
    }

    public int getHeightPx() {
        return heightPx;
    }
}
