package com.evernote.android.multishotcamera;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the camera screens ask the app while bound to {@link MagicCameraAppService}: the account's
 * limits and camera settings, and PIN lock and tracking hand-offs.
 */
public interface IMagicCameraAppService extends IInterface {

    void pinLockOnStart(String activityName) throws RemoteException;

    void pinLockOnStop(String activityName) throws RemoteException;

    long getMaxNoteSize() throws RemoteException;

    int getPreferredResultTypeValue() throws RemoteException;

    void setPreferredResultType(int value) throws RemoteException;

    Bundle getSmartTagNames() throws RemoteException;

    boolean isLinkedInSignedIn() throws RemoteException;

    boolean isLinkedInTrialActive() throws RemoteException;

    boolean isSaveToGalleryEnabled() throws RemoteException;

    boolean isAutoCaptureEnabled() throws RemoteException;

    boolean isPdfCreationAllowed() throws RemoteException;

    boolean hideLinkedIn() throws RemoteException;

    boolean showIncentive() throws RemoteException;

    int getServiceLevelValue() throws RemoteException;

    void trackEvent(String category, String action, String label) throws RemoteException;

    /** The service's binder; the service runs in the app's process, so callers get it as it is. */
    abstract class Stub extends Binder implements IMagicCameraAppService {
        private static final String DESCRIPTOR = "com.evernote.android.multishotcamera.IMagicCameraAppService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMagicCameraAppService asInterface(IBinder binder) {
            return binder == null ? null : (IMagicCameraAppService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
