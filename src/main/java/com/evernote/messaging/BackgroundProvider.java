package com.evernote.messaging;

/**
 * An activity that gives the background of the thread info page shown in it.
 */
public interface BackgroundProvider {
    int getBackgroundResId();
}
