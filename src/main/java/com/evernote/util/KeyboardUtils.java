/*
 * Tracks and drives the soft keyboard, and picks a text-handling workaround for the current
 * keyboard. Shows and hides go through InputMethodBridge, which writes the requested state into
 * the shared keyboardStateTracker before it calls InputMethodManager. As a result, isKeyboardShown
 * and isKeyboardHidden report the last request, not what is on screen. A second timer, built in
 * the static initializer, maps the default input method to a ContingencyType, and the
 * ContingencyType query methods read that type's bit mask. The hide helpers differ only in where
 * they get the window token, and they and showKeyboard log and swallow every exception.
 */
package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import app.eldaren.util.EldarenUtils;
import com.evernote.Evernote;
import com.evernote.help.LockTimeoutTimer;

import java.util.ArrayList;
import java.util.List;

import logging.TaggedLogger;
import text2.AppUtils;
import text2.LayoutUtils;

public class KeyboardUtils {
    public static final int NO_FLAGS = 0;
    protected static final TaggedLogger LOG = TaggedLogger.forName(KeyboardUtils.class.getSimpleName());
    /**
     * Holds the last requested KeyboardState and has no change listener. Its refresh override
     * resets the value to NONE, after which both isKeyboardShown and isKeyboardHidden return
     * false.
     */
    protected static final LockTimeoutTimer<KeyboardState> keyboardStateTracker = new LockTimeoutTimer<KeyboardState>(500L, null) {
        @Override
        protected synchronized void refresh() {
            setValue(KeyboardState.NONE);
        }
    };

    static {
        // Logs each contingency change with the old type, the new type and the input method id at
        // that moment. The casts hold because the timer it is attached to only ever stores
        // ContingencyType values.
        LockTimeoutTimer.ChangeListener listener = new LockTimeoutTimer.ChangeListener() {
            @Override
            public void onChanged(Object from, Object to) {
                ContingencyType oldC = (ContingencyType) from;
                ContingencyType newC = (ContingencyType) to;
                LOG.debugWithThrowable("Contingency changed!: " + oldC + " -> " + newC + "///ime:" + KeyboardUtils.getCurrentInputMethod(), null);
            }
        };
        // Picks the input method workaround for the current keyboard
        new LockTimeoutTimer<KeyboardUtils.ContingencyType>(30000, listener) {

            // Prefix table, scanned in order. The Samsung entry includes the component after the
            // slash, so only that exact component id matches it.
            private List<Pair<String, KeyboardUtils.ContingencyType>> contingencyPairs = new ArrayList<Pair<String, KeyboardUtils.ContingencyType>>() {
                {
                    add(new Pair<String, KeyboardUtils.ContingencyType>("com.touchtype.swiftkey", KeyboardUtils.ContingencyType.IN_EXTRACTED_TEXT));
                    add(new Pair<String, KeyboardUtils.ContingencyType>("com.nuance.swype", KeyboardUtils.ContingencyType.IN_EXTRACTED_TEXT));
                    add(new Pair<String, KeyboardUtils.ContingencyType>("com.android.inputmethod.latin", KeyboardUtils.ContingencyType.GOOGLE_KEYBOARD_CONTINGENCY));
                    add(new Pair<String, KeyboardUtils.ContingencyType>("com.google.android.inputmethod.latin", KeyboardUtils.ContingencyType.GOOGLE_KEYBOARD_CONTINGENCY));
                    add(new Pair<String, KeyboardUtils.ContingencyType>("com.cootek.smartinput", KeyboardUtils.ContingencyType.CONSOLIDATE_DELETES));
                    add(new Pair<String, KeyboardUtils.ContingencyType>("com.sec.android.inputmethod/.SamsungKeypad", KeyboardUtils.ContingencyType.SYNCHRONOUS_COMMIT));

                }
            };

            @Override
            public synchronized void refresh() {
                // Settings returns null when no default input method is set, and the null check
                // then falls through to NONE. The first pair whose prefix starts the id wins; for
                // example, an id beginning with com.nuance.swype yields IN_EXTRACTED_TEXT.
                String im = KeyboardUtils.getCurrentInputMethod();
                LOG.debugWithThrowable("ime " + im, null);
                for (Pair<String, KeyboardUtils.ContingencyType> pairs : contingencyPairs) {
                    if (im != null && im.startsWith(pairs.first)) {
                        setValue(pairs.second);
                        return;
                    }
                }
                setValue(KeyboardUtils.ContingencyType.NONE);
            }
        };
    }

    public static class InputMethodBridge {

        /**
         * Read once when the class is initialised, so changing debug logging later has no effect
         * on bridge logging.
         */
        private static final boolean debugEnabled = ServiceLocator.features().isDebugLoggingEnabled();
        protected static final TaggedLogger log = TaggedLogger.forClass(InputMethodBridge.class);

        InputMethodManager inputMethodManager;

        public InputMethodBridge(InputMethodManager inputMethodManager) {
            this.inputMethodManager = inputMethodManager;
        }

        public boolean hideSoftInput(IBinder windowToken, int flags) {
            if (debugEnabled) {
                androidx.appcompat.app.SqlUtils.logAtLevel(5, LayoutUtils.newBuilder("##### BRIDGE: hideSoftInputFromWindow(): "), log, null);
            }
            // The state is recorded before the manager call and whatever the call returns.
            keyboardStateTracker.setValue(KeyboardState.HIDDEN_KEYBOARD);
            return inputMethodManager.hideSoftInputFromWindow(windowToken, flags);
        }

        public void restartInput(View view) {
            inputMethodManager.restartInput(view);
        }


        public boolean showSoftInput(View view, int flags) {
            if (debugEnabled) {
                androidx.appcompat.app.SqlUtils.logAtLevel(5, LayoutUtils.newBuilder("##### BRIDGE: showInput(): "), log, null);
            }
            // Set before the call, so a show that the manager refuses still reads as shown.
            keyboardStateTracker.setValue(KeyboardState.SHOWN_KEYBOARD);
            return inputMethodManager.showSoftInput(view, flags);
        }
    }

    public enum KeyboardState {
        NONE,
        SHOWN_KEYBOARD,
        HIDDEN_KEYBOARD
    }


    /**
     * Each constant carries a bit mask, and each execute method tests one bit of it.
     * GOOGLE_KEYBOARD_CONTINGENCY is 2 | 16 | 32 = 50, so it answers true to the before-text query
     * and to both bit-4 queries. IN_EXTRACTED_TEXT, with mask 1, answers true only to
     * executeObjReplacementInExtractedText.
     */
    public enum ContingencyType {
        NONE(0),
        IN_EXTRACTED_TEXT(1 << 0),
        GOOGLE_KEYBOARD_CONTINGENCY(1 << 1 | 1 << 4 | 1 << 5),
        AFTER_TEXT(1 << 2),
        CONSOLIDATE_DELETES(1 << 3),
        SYNCHRONOUS_COMMIT(1 << 6);

        private final int mMask;

        ContingencyType(int mask) {
            this.mMask = mask;
        }

        public boolean executeObjReplacementInBeforeText() {
            return EldarenUtils.INSTANCE.hasAnyFlag(mMask, 1 << 1);
        }

        public boolean executeObjReplacementInExtractedText() {
            return EldarenUtils.INSTANCE.hasAnyFlag(mMask, 1 << 0);
        }

        /**
         * Tests the same bit 4 as executeResetComposingText, so the two agree for every constant.
         */
        public boolean executeFinishComposingTextOnEditorAction() {
            return EldarenUtils.INSTANCE.hasAnyFlag(mMask, 1 << 4);
        }

        public boolean executeResetComposingText() {
            return EldarenUtils.INSTANCE.hasAnyFlag(mMask, 1 << 4);
        }

        public boolean executeObjReplacementInAfterText() {
            return EldarenUtils.INSTANCE.hasAnyFlag(mMask, 1 << 2);
        }

        public boolean executeSynchronousCommit() {
            return EldarenUtils.INSTANCE.hasAnyFlag(mMask, 1 << 6);
        }
    }

    /**
     * Reads the system's default input method id through the application context; returns null
     * when the setting is absent.
     */
    public static String getCurrentInputMethod() {
        return Settings.Secure.getString(Evernote.getAppContext().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
    }

    public static boolean hideKeyboardInActivity(Activity activity) {
        if (null == activity) {
            return false;
        }

        // The content root is used only for its window token. The method returns true once the
        // hide has been attempted, even if that attempt failed and was logged.
        View view = activity.findViewById(android.R.id.content);
        if (null == view) {
            return false;
        }
        hideKeyboardWithToken(activity, view.getWindowToken(), NO_FLAGS);
        return true;
    }

    public static boolean hideKeyboardForFocus(@NonNull Activity activity) {
        return hideKeyboardWithFallback(activity, true);
    }

    public static boolean hideKeyboardWithFallback(@NonNull Activity activity, boolean enableFallback) {
        // Without a focused view, the window's decor view can supply the window token
        View focus = activity.getCurrentFocus();
        // With enableFallback false and no focused view, nothing is hidden and the method returns
        // false.
        if (focus == null && enableFallback) {
            focus = activity.getWindow().getDecorView();
        }
        if (focus == null) {
            return false;
        }
        hideKeyboardWithToken(activity, focus.getWindowToken(), NO_FLAGS);
        return true;
    }

    /**
     * Builds a new bridge on every call, so the hide still updates keyboardStateTracker. Any
     * exception is logged and swallowed, so callers never see a failure.
     */
    public static void hideKeyboardWithToken(@NonNull Context context, @NonNull IBinder windowToken, int flags) {
        try {
            LOG.debugWithThrowable("hideKeyboardWithToken()", null);
            SystemServices.getInputMethodBridge(context).hideSoftInput(windowToken, flags);
        } catch (Exception e) {
            AppUtils.logErrorWithPrefix("hideKeyboardWithToken(): Failed.", e, LOG, null);
        }
    }

    public static void hideKeyboard(@NonNull Context context, @NonNull View focusedView) {
        IBinder windowToken = focusedView.getWindowToken();
        hideKeyboardWithToken(context, windowToken, NO_FLAGS);
    }

    public static boolean isKeyboardHidden() {
        return keyboardStateTracker.getValue().equals(KeyboardState.HIDDEN_KEYBOARD);
    }

    public static boolean isKeyboardShown() {
        return keyboardStateTracker.getValue().equals(KeyboardState.SHOWN_KEYBOARD);
    }

    public static void showKeyboard(@NonNull Context context, View focusTo) {
        try {
            // The view is focused first because the input method shows for the focused view. A
            // null focusTo skips this step and is passed to the bridge as it is, and any exception
            // that results is logged.
            if (focusTo != null && !focusTo.hasFocus()) {
                focusTo.requestFocus();
            }
            InputMethodBridge inputMethodBridge = SystemServices.getInputMethodBridge(context);
            inputMethodBridge.showSoftInput(focusTo, NO_FLAGS);
        } catch (Exception e) {
            AppUtils.logErrorWithPrefix("showKeyboard(): Failed.", e, LOG, null);
        }
    }

    /**
     * Runs on the main thread after delayMs. focusTo must be non-null, because its context is read
     * when the runnable runs.
     */
    public static void showKeyboardDelayed(final View focusTo, long delayMs) {
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(focusTo.getContext(), focusTo);
            }
        }, delayMs);
    }
}
