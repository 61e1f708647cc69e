/*
 * Sends log text either to the logger's debug output or, when Evernote's boot flag is set, through
 * LayoutUtils.logExceptionPair under "PVT", carrying only the tag.
 */
package breadcrumbs;

import text2.LayoutUtils;

import com.evernote.Evernote;

import logging.TaggedLogger;

public class PrivateLogger {
    private static final boolean debugLogging = !Evernote.isBootFlag();

    public static void logPrivate(TaggedLogger logger, String stub) {
        if (debugLogging) {
            return;
        }
        LayoutUtils.logExceptionPair("PVT", stub, logger, null);
    }

    public static void logWithPrefix(TaggedLogger log, String tag, String msg) {
        if (debugLogging) {
            log.debugWithThrowable(msg, null);
        } else {
            // Only the tag is passed on; msg is left out of the private log.
            logPrivate(log, "PVT" + tag);
        }
    }


}
