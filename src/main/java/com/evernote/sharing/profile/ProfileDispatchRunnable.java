/*
 * Holds two untyped references and an id, so one Runnable class can carry either of two actions;
 * run chooses the action by the id and casts first and second as needed.
 */
package com.evernote.sharing.profile;

import com.evernote.ui.widget.BackspaceEditText;

// Runs one of two merged callbacks, selected by id.
public final class ProfileDispatchRunnable implements Runnable {

    public final Object first;

    public final Object second;

    public final int id;

    /**
     * Constructor argument order differs from field order.
     */
    public ProfileDispatchRunnable(Object first, Object second, int id) {
        this.id = id;
        this.first = first;
        this.second = second;
    }

    public final void run() {
        // Id 0 adjusts the hint text of the fragment's edit field. Any other id tells the listener
        // in second that DRM keys loaded, passing the dispatcher's window index and media period
        // id.
        switch (this.id) {
            case 0:
                ProfileStartSharingFragment.adjustHintText((ProfileStartSharingFragment) this.first, (BackspaceEditText) this.second);
                return;
            default:
                ((com.google.android.exoplayer2.drm.DrmSessionEventListener) this.second).onDrmKeysLoaded(((com.google.android.exoplayer2.drm.DrmSessionEventListener.EventDispatcher) this.first).windowIndex, ((com.google.android.exoplayer2.drm.DrmSessionEventListener.EventDispatcher) this.first).mediaPeriodId);
                return;
        }
    }
}
