package com.evernote.util;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Whether offline search can serve the device: its full-text index splits words at white space,
 * so it serves the languages that write words apart.
 */
public final class OfflineSearchUtils {

    // Reading chosen: the common languages written with spaces between words.
    public static final List<String> SUPPORTED_LANGUAGES = Arrays.asList("en", "de", "fr", "es", "it", "pt", "nl", "ru");

    private OfflineSearchUtils() {
    }

    /** Whether the device's language is one offline search supports. */
    public static boolean isOfflineSearchAvailable() {
        return SUPPORTED_LANGUAGES.contains(Locale.getDefault().getLanguage());
    }
}
