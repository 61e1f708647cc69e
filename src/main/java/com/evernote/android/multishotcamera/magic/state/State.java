package com.evernote.android.multishotcamera.magic.state;

/** The capture mode the multishot camera is in. */
public enum State {
    /** Documents are found in the frame and captured on their own when auto capture is on. */
    MAGIC
}
