package com.evernote.ui;

import android.app.Activity;

/**
 * A host that reports whether it has exited and exposes its activity.
 */
public interface ExitableHost {

    /**
     * @return true if the host has exited
     */
    public boolean isExited();

    /**
     * @return the host activity
     */
    public Activity self();
}
