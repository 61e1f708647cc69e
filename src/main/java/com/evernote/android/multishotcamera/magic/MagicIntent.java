package com.evernote.android.multishotcamera.magic;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * The request that opens the multishot camera: the options the caller set, carried in the camera
 * intent under EXTRA_MAGIC_INTENT.
 */
public class MagicIntent implements Serializable {

    public static final String EXTRA_MAGIC_INTENT = "EXTRA_MAGIC_INTENT";
    private static final String CAMERA_ACTIVITY = "com.evernote.android.multishotcamera.magic.MagicCameraActivity";

    private final boolean isFromWidget;
    private final boolean askForLocationPermission;
    private final boolean forceStartNewNoteIntent;
    private final boolean fromOcr;

    private MagicIntent(boolean isFromWidget, boolean askForLocationPermission, boolean forceStartNewNoteIntent, boolean fromOcr) {
        this.isFromWidget = isFromWidget;
        this.askForLocationPermission = askForLocationPermission;
        this.forceStartNewNoteIntent = forceStartNewNoteIntent;
        this.fromOcr = fromOcr;
    }

    public boolean isFromWidget() {
        return isFromWidget;
    }

    public boolean isAskForLocationPermission() {
        return askForLocationPermission;
    }

    public boolean isForceStartNewNoteIntent() {
        return forceStartNewNoteIntent;
    }

    /** True when the camera was opened to return its images to the caller rather than make a note. */
    public boolean isFromOcr() {
        return fromOcr;
    }

    /** The intent that opens the camera with this request. */
    public Intent createIntent(Context context) {
        return new Intent().setClassName(context, CAMERA_ACTIVITY).putExtra(EXTRA_MAGIC_INTENT, this);
    }

    /** As createIntent, but the camera hands its images back to the caller (a MagicResultIntent). */
    public Intent createIntentFromOCR(Context context) {
        return new MagicIntent(isFromWidget, askForLocationPermission, forceStartNewNoteIntent, true).createIntent(context);
    }

    public static class Builder {
        private boolean isFromWidget;
        private boolean askForLocationPermission;
        private boolean forceStartNewNoteIntent;

        public Builder setIsFromWidget(boolean isFromWidget) {
            this.isFromWidget = isFromWidget;
            return this;
        }

        public Builder setAskForLocationPermission(boolean askForLocationPermission) {
            this.askForLocationPermission = askForLocationPermission;
            return this;
        }

        public Builder setForceStartNewNoteIntent(boolean forceStartNewNoteIntent) {
            this.forceStartNewNoteIntent = forceStartNewNoteIntent;
            return this;
        }

        public MagicIntent build() {
            return new MagicIntent(isFromWidget, askForLocationPermission, forceStartNewNoteIntent, false);
        }
    }
}
