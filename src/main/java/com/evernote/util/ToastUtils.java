/*
 * Static helpers that send every show call through ToastRequest.show, which posts the request to a
 * handler on the main looper. The handler builds the Toast, shows it and, for tracked requests,
 * keeps a weak reference in a list capped at ten. cancelAll posts a second message kind that
 * cancels and clears that list. Both kinds go through the same queue, so they run in posting
 * order: prepare() cancels earlier toasts before the new one shows. The class is also a receiver
 * that shows the text of a TOAST broadcast; makeToast only builds a Toast, without showing or
 * tracking it.
 */
package com.evernote.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.evernote.Evernote;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import logging.TaggedLogger;

/*************************************************************************
 * Shows toasts on the main thread and keeps track of recent ones
 * so that they can be cancelled
 *
 */
public class ToastUtils extends BroadcastReceiver
{

    /**
     * Means no gravity: toToast skips setGravity when the gravity equals this value.
     */
    public static final int DEFAULT_VALUE = 0;
    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(ToastUtils.class);
    /**
     * Holds weak references so tracking does not keep toasts alive; it is only changed inside
     * handleMessage on the main thread and holds at most ten entries.
     */
    protected static final LinkedList<WeakReference<Toast>> pendingToasts = new LinkedList<>();
    protected static final Handler handler = new MessageHandler();

    /**
     * Cancels all tracked Toasts
     */
    public static void cancelAll()
    {
        // Returns at once; cancelling happens later on the main thread, after any messages queued
        // before it.
        Message.obtain(handler, 2).sendToTarget();
    }

    /**
     * @param res      Resource to display toast with
     * @param duration Length of toast
     * @return A Toast object
     */

    public static Toast makeToast(@StringRes int res, int duration)
    {
        // Built from the application context; the caller must show it, and cancelAll cannot reach
        // it.
        String textStr = Evernote.getAppContext().getResources().getString(res);
        return Toast.makeText(Evernote.getAppContext(), textStr, duration);
    }

    /**
     * Utility function that shows a long toast from the given string
     *
     * @param resString String resource of the toast message
     */
    public static void showLong(@StringRes int resString)
    {
        showWithGravity(resString, Toast.LENGTH_LONG, DEFAULT_VALUE);
    }

    /**
     * Utility function that shows a toast for a given duration from the given string
     *
     * @param resString String resources of the toast message
     * @param duration  Duration for which to show the toast
     */
    public static void showForDuration(@StringRes int resString, int duration)
    {
        showWithGravity(resString, duration, DEFAULT_VALUE);
    }

    public static void showWithGravity(@StringRes int resString, int duration, int gravity)
    {
        // The string resource is resolved on the calling thread, in the ToastRequest constructor.
        ToastRequest request = new ToastRequest(resString, duration);
        request.setGravity(gravity);
        request.show();
    }

    public static void showText(CharSequence text, int duration)
    {
        new ToastRequest(text, duration).show();
    }

    public static void show(@StringRes int resString)
    {
        showForDuration(resString, Toast.LENGTH_SHORT);
    }

    public static void show(@StringRes int resString, int duration)
    {
        showForDuration(resString, duration);
    }

    public static void show(@StringRes int resString, int duration, int gravity)
    {
        showWithGravity(resString, duration, gravity);
    }

    public static void show(CharSequence text, int duration)
    {
        showText(text, duration);
    }

    public static void showToast(@StringRes int resString)
    {
        showForDuration(resString, Toast.LENGTH_SHORT);
    }

    public static void showToast(CharSequence text)
    {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(CharSequence text, int duration)
    {
        showText(text, duration);
    }

    public static void showToast(CharSequence text, int duration, int gravity)
    {
        new ToastRequest(text, duration).setGravity(gravity).show();
    }

    /**
     * Goes through the same path as showWithGravity; no custom layout is involved.
     */
    public static void showCustomToast(@StringRes int resString, int duration, int gravity)
    {
        showWithGravity(resString, duration, gravity);
    }

    /**
     * Shows toasts and cancels the tracked ones on the main thread.
     */
    private static class MessageHandler extends Handler
    {
        public MessageHandler()
        {
            // Bound to the main looper, so messages posted from any thread are handled on the UI
            // thread in posting order.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message message)
        {
            try
            {
                switch (message.what)
                {
                    case 1:
                        // Show the toast
                        ToastRequest request = (ToastRequest) message.obj;
                        // The Toast is built here on the main thread, not where show() was called.
                        Toast toast = request.toToast();
                        toast.show();
                        if (request.tracked)
                        {
                            // When the list is full the oldest entry is dropped first. Example:
                            // the 11th tracked toast removes the first, leaving ten. Untracked
                            // toasts are shown but cancelAll cannot reach them.
                            if (pendingToasts.size() == 10)
                            {
                                pendingToasts.removeFirst();
                            }
                            pendingToasts.add(new WeakReference<>(toast));
                        }
                        break;
                    case 2:
                        // Cancels all tracked toasts
                        if (pendingToasts.isEmpty())
                        {
                            return;
                        }
                        try
                        {
                            for (WeakReference<Toast> weakToastRef : pendingToasts)
                            {
                                // References already cleared by the collector return null and are
                                // skipped.
                                Toast weakToast = weakToastRef.get();
                                if (weakToast != null)
                                {
                                    weakToast.cancel();
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            LOGGER.errorWithThrowable("handleMessage - exception thrown: ", e);
                        }
                        // Cleared even after an exception, so each cancel starts from an empty
                        // list.
                        pendingToasts.clear();
                        break;
                }
            }
            catch (Exception e)
            {
                LOGGER.errorWithThrowable("handleMessage - exception thrown: ", e);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent != null && "com.evernote.util.TOAST".equals(intent.getAction()))
        {
            String message = intent.getStringExtra("EXTRA_MSG");
            // A null or empty message is ignored; the duration defaults to LENGTH_LONG when the
            // extra is absent, and the text still passes show()'s filter.
            if (false == (TextUtils.isEmpty(message)))
            {
                int duration = intent.getIntExtra("EXTRA_DURATION", Toast.LENGTH_LONG);
                showText(intent.getStringExtra("EXTRA_MSG"), duration);
            }
        }
    }

    public static class ToastRequest
    {
        int duration;
        /**
         * Unless the full constructor sets them otherwise, requests have no gravity and are
         * tracked.
         */
        int gravity = DEFAULT_VALUE;
        CharSequence text;
        boolean tracked = true;
        int offsetX = 0, offsetY = 0;


        public ToastRequest(int duration, int gravity, boolean tracked, CharSequence text, int offsetX, int offsetY)
        {
            this.duration = duration;
            this.gravity = gravity;
            this.tracked = tracked;
            this.text = text;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }

        /** Clears the toasts shown before, so this one shows at once. */
        public ToastRequest prepare()
        {
            cancelAll();
            return this;
        }

        public ToastRequest untrack()
        {
            tracked = false;
            return this;
        }

        public Toast toToast()
        {
            Toast toast = Toast.makeText(Evernote.getAppContext(), this.text, this.duration);
            // Offsets only apply with a gravity set, so setOffset(10, 20) without setGravity has
            // no effect.
            if (gravity != DEFAULT_VALUE)
            {
                toast.setGravity(gravity, offsetX, offsetY);
            }
            return toast;
        }

        public ToastRequest setGravity(int gravity)
        {
            this.gravity = gravity;
            return this;
        }

        public ToastRequest setOffset(int x, int y)
        {
            this.offsetX = x;
            this.offsetY = y;
            return this;
        }

        public void show()
        {
            // A null text is dropped silently. The filter is case-sensitive, so "Sync exception"
            // is dropped while "Sync Exception" is shown.
            if (text != null)
            {
                // Texts that look like internal errors are not shown
                if (text.toString().contains("com.") || text.toString().contains("exception"))
                {
                    return;
                }
                // The request itself is the message object and is read when the message is
                // handled, so changes made after show() but before then still apply.
                Message.obtain(handler, 1, this).sendToTarget();
            }
        }

        public ToastRequest(CharSequence text, int duration)
        {
            this.text = text;
            this.duration = duration;
        }

        public ToastRequest(@StringRes int res, int duration)
        {
            // The resource is resolved here, when the request is built, not on the main thread.
            text = Evernote.getAppContext().getResources().getString(res);
            this.duration = duration;
        }
    }

}
