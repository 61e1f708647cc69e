/*
 * Shows toasts from any thread by posting messages to a handler bound to the main looper, which
 * creates each Toast there. Every shown toast is remembered through a weak reference in a list
 * capped at MaxShownToasts. A CancelAll message cancels the toasts that are still alive and then
 * forgets them all. show filters the text first and always uses Toast.LENGTH_LONG.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import logging.TaggedLogger;

/**
 * 统一管理与 Toast 有关的交互与封装。
 */
public class ToastUtils2 {

    protected static final TaggedLogger logger = TaggedLogger.forClass(ToastUtils2.class);

    /**
     * Message codes other than Show and CancelAll fall through the switch and do nothing. Any
     * exception during handling is logged, not rethrown.
     */
    private static class ToastHandler extends Handler {

        public ToastHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case Show:
                        final ToastMessage toastMessage = (ToastMessage) msg.obj;
                        final Toast toast = Toast.makeText(
                                toastMessage.context, toastMessage.text, toastMessage.duration);
                        toast.show();

                        // Store toast for toast cancel.
                        if (shownToasts.size() == MaxShownToasts) {
                            shownToasts.removeFirst();
                        }
                        // The weak reference lets a toast be garbage-collected while it is listed.
                        // Cleared references are skipped when cancelling.
                        shownToasts.add(new WeakReference<>(toast));

                        break;

                    case CancelAll:

                        // Bail out early if we have no toasts that are currently shown.
                        if (shownToasts.isEmpty()) {
                            break;
                        }

                        // Do the cancel.
                        try {
                            for (WeakReference<Toast> wr : shownToasts) {
                                final Toast t = wr.get();
                                if (t != null) {
                                    t.cancel();
                                }
                            }
                        } catch (Exception e) {
                            logger.errorWithThrowable("handleMessage - exception thrown: ", e);

                        }

                        // Forget all references to shown toasts.
                        shownToasts.clear();

                        break;
                }
            } catch (Exception e) {
                logger.errorWithThrowable("handleMessage - exception thrown: ", e);

            }
        }
    }


    public static void show(Context context, CharSequence text) {

        final ToastMessage wrappedToastMessage = new ToastMessage(
                context, text, Toast.LENGTH_LONG);
        // Null text is dropped, as is text containing "com." or the lowercase word "exception".
        // For example, "Saved" is shown but "Upload exception" is not.
        if (text != null
                && !text.toString().contains("com.")
                && !wrappedToastMessage.text.toString().contains("exception")) {
            Message.obtain(handler, Show, wrappedToastMessage).sendToTarget();
        }
    }

    protected static final int MaxShownToasts = 10;
    protected static final LinkedList<WeakReference<Toast>> shownToasts = new LinkedList<>();

    /**
     * The handler is created during class initialization and bound to the main looper, so
     * handleMessage runs on the main thread whatever thread calls show.
     */
    protected static final Handler handler = new ToastHandler();

    // Used with Message to wrap message to be send with a text.
    public static class ToastMessage {
        Context context;
        CharSequence text;
        int duration;

        public ToastMessage(Context context, CharSequence text, int duration) {
            this.context = context;
            this.text = text;
            this.duration = duration;
        }
    }

    private static final int Show = 1;
    private static final int CancelAll = 2;

}
