/*
 * Keeps a rolling in-memory trail of short text entries about app events such as lifecycle
 * callbacks, activity starts and alerts, each stamped with a time. Every public log method builds
 * its message and hands it to appendEntry. appendEntry timestamps the message, mirrors it to the
 * debug log when debug logging is on, and appends it to one shared static list. Once that list
 * passes 220 entries it is trimmed back to the newest 200. getLogDump reads the same list newest
 * first, and both methods lock on the class so reads and writes never interleave.
 */
package breadcrumbs;

import text2.LayoutUtils;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.util.DateFormatter;
import com.evernote.util.ServiceLocator;

import java.util.LinkedList;
import java.util.ListIterator;

import logging.TaggedLogger;

public class BreadcrumbLogger {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(BreadcrumbLogger.class);

    /**
     * Shared by all callers and touched only inside class-synchronized methods; the oldest entries
     * sit at the head and the newest at the tail.
     */
    private static LinkedList<String> breadcrumbLines = new LinkedList<>();

    public synchronized static String getLogDump() {
        StringBuilder sb = new StringBuilder();
        // Starting the iterator at size() and walking backwards puts the newest entry first, each
        // followed by a newline; an empty list gives an empty string.
        ListIterator<String> iter = breadcrumbLines.listIterator(breadcrumbLines.size());

        while (iter.hasPrevious()) {
            sb.append(iter.previous()).append("\n");
        }

        return sb.toString();
    }

    public static void logCameraBind() {
        appendEntry("Camera - onBind");
    }

    public static void logCameraUnbind() {
        appendEntry("Camera - onUnbind");
    }

    // CommEngine
    public static void logCommEnginePost(@NonNull String entryPoint, boolean isShown) {
        appendEntry("CommEngine - post - " + entryPoint + " - shown = " + isShown);
    }

    public static void logCommEnginePre(@NonNull String entryPoint) {
        appendEntry("CommEngine - pre - " + entryPoint);
    }

    // Events
    public static void logAlert(@NonNull String description) {
        appendEntry("!!! - " + description);
    }

    public static void logEvent(@NonNull String eventType) {
        appendEntry("Event - " + eventType);
    }

    public static void logFinish(@NonNull String activityClassName) {
        appendEntry(activityClassName + " - finish");
    }

    // MessageManager
    public static void logCardShown(@NonNull String cardId) {
        appendEntry("MsgManager - card shown - " + cardId);
    }

    public static void logNotificationShown(@NonNull String notificationActionType) {
        appendEntry("MsgManager - notification show - " + notificationActionType);
    }

    // OemEngine
    public static void logOemEngine(String description) {
        appendEntry("OEMEngine - " + description);
    }

    // Lifecycle events
    public static void logAttach(@NonNull String className) {
        String teaser = className + " - onAttach";
        appendEntry(teaser);
    }

    public static void logCreate(@NonNull String className, Bundle savedInstance) {
        // The flag reads true when there is no saved state, e.g. "MainActivity - onCreate - null
        // bundle = true" on a fresh launch.
        String teaser = LayoutUtils.newBuilderWith(className, " - onCreate - null bundle = ").append(savedInstance == null).toString();
        appendEntry(teaser);
    }

    public static void logDestroy(@NonNull String className) {
        String teaser = className + " - onDestroy";
        appendEntry(teaser);
    }

    public static void logDetach(@NonNull String className) {
        String teaser = className + " - onDetach";
        appendEntry(teaser);
    }

    public static void logNewIntent(@NonNull String className) {
        String teaser = className + " - onNewIntent";
        appendEntry(teaser);
    }

    public static void logPause(@NonNull String className) {
        String teaser = className + " - onPause";
        appendEntry(teaser);
    }

    public static void logResume(@NonNull String className) {
        String teaser = className + " - onResume";
        appendEntry(teaser);
    }

    public static void logSaveInstanceState(@NonNull String className) {
        String teaser = className + " - onSavedInstanceState";
        appendEntry(teaser);
    }

    public static void logStart(@NonNull String className) {
        String teaser = className + " - onStart";
        appendEntry(teaser);
    }

    public static void logStop(@NonNull String className) {
        String teaser = className + " - onStop";
        appendEntry(teaser);
    }

    // Start activity
    public static void logStartActivity(@NonNull String prefix, @Nullable Intent intent) {
        // For a non-null intent, each of component, action and data adds either its value or an
        // "empty" marker, e.g. an intent with only an action gives "prefix - startActivity - empty
        // component - action = X - empty data".
        StringBuilder builder = new StringBuilder(prefix + " - startActivity");

        if (intent != null) {
            final ComponentName component = intent.getComponent();
            if (component != null && !TextUtils.isEmpty(intent.getComponent().toString())) {
                builder.append(" - component = ").append(intent.getComponent());
            } else {
                builder.append(" - empty component");
            }
            if (!TextUtils.isEmpty(intent.getAction())) {
                builder.append(" - action = ").append(intent.getAction());
            } else {
                builder.append(" - empty action");
            }
            if (!TextUtils.isEmpty(intent.getDataString())) {
                builder.append(" - data = ").append(intent.getDataString());
            } else {
                builder.append(" - empty data");
            }
        } else {
            builder.append(" - null intent");
        }
        appendEntry(builder.toString());
    }

    private synchronized static void appendEntry(@NonNull String entry) {
        // Every stored entry therefore ends in " @ " plus DateFormatter's time stamp, which
        // getLogDump returns as part of each line.
        entry += " @ " + DateFormatter.getTimeStamp();
        if (ServiceLocator.features().isDebugLoggingEnabled()) {
            LOG.debugWithThrowable(entry, null);
        }
        breadcrumbLines.add(entry);

        // Trimming only past 220 batches the removals: the list grows to 221, then 21 entries are
        // dropped from the head, leaving 200.
        if (breadcrumbLines.size() > 220) {
            // drop the oldest lines so that only the newest 200 remain
            LinkedList<String> lines = breadcrumbLines;
            if (lines != null) {
                int excess = lines.size() - 200;
                if (excess > 0) {
                    ListIterator<String> iter = lines.listIterator();
                    // Removing through the iterator from the head discards the oldest entries
                    // first; the hasNext check stops the loop if the list runs out early.
                    for (int removed = 0; removed < excess && iter.hasNext(); removed++) {
                        iter.next();
                        iter.remove();
                    }
                }
            }
        }
    }

}
