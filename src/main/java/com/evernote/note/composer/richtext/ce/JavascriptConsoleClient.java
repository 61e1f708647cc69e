/*
 * Routes console output from page JavaScript to a logger tagged Javascript, mapping each console
 * level to a log priority.
 */
package com.evernote.note.composer.richtext.ce;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import androidx.annotation.NonNull;

import logging.TaggedLogger;

public class JavascriptConsoleClient extends WebChromeClient {
    protected static final TaggedLogger JS_LOG = TaggedLogger.forName("Javascript");

    /**
     * Levels not named in the switch, such as LOG and TIP, log at info. Returning true marks the
     * message as handled, so WebView does not print it itself.
     */
    @Override
    public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage) {
        TaggedLogger taggedLogger = JS_LOG;
        // android.util.Log priorities: 3 debug, 4 info, 5 warn, 6 error
        int priority = 3;
        switch (consoleMessage.messageLevel()) {
            case DEBUG:
                break;
            case WARNING:
                priority = 5;
                break;
            case ERROR:
                priority = 6;
                break;
            default:
                priority = 4;
                break;
        }
        taggedLogger.log(priority, consoleMessage.message());
        return true;
    }
}
