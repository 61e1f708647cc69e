package com.evernote.context;

import com.evernote.PreferenceHelper;

/**
 * The context feature's view of the app's default preferences (whether the cards are shown, whether
 * the education card was acted on); there is one instance per process.
 */
public class ContextPreferences extends PreferenceHelper {

    private static final ContextPreferences INSTANCE = new ContextPreferences();

    private ContextPreferences() {
    }

    public static ContextPreferences getInstance() {
        return INSTANCE;
    }
}
