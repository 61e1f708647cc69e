package com.evernote.ui;

/**
 * Injects the start screen's dependencies.
 */
public interface SplashComponent {

    void inject(HomeActivity activity);
}
