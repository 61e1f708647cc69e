/*
 * Shows or hides the soft keyboard through InputMethodManager. Each method first submits the
 * requested KeyboardState to a shared throttler and then calls the manager. Both methods catch any
 * exception raised inside them and log it, so such failures are not thrown to the caller.
 */
package app.ui;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import logging.TaggedLogger;

import text2.AppUtils;

import wj.Throttler;

/**
 * Centralizes the show keyboard and hide keyboard operations.
 */
public class KeyboardUtils {

    protected static final TaggedLogger logger =
            TaggedLogger.forName(KeyboardUtils.class.getSimpleName());

    public enum KeyboardState {
        NONE, SHOWN_KEYBOARD, HIDDEN_KEYBOARD
    }

    // Avoid multiple duplicate show & hide keyboard in a short period of time.
    protected static final Throttler<KeyboardState> throttler =
            new Throttler<KeyboardState>(500L) {
            };

    /**
     * Hide keyboard.
     */
    public static void hideKeyboard(@NonNull final Context context, @NonNull View view) {
        // The token identifies the view's window, and hideSoftInputFromWindow with flags 0 hides
        // the keyboard for that window.
        final IBinder windowToken = view.getWindowToken();
        try {
            logger.debugWithThrowable("hideKeyboardWithToken()", null);

            InputMethodManager mgr = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);

            throttler.submit(KeyboardState.HIDDEN_KEYBOARD);
            mgr.hideSoftInputFromWindow(windowToken, 0);
        } catch (Exception e) {
            logger.errorWithThrowable("hideKeyboardWithToken(): Failed." + e, null);
        }
    }

    /**
     * Shows the soft keyboard, requesting focus for the view first.
     */
    public static void showKeyboard(
            @NonNull final Context context,
            final View view) {
        try {
            // showSoftInput acts on a focused view, so focus is requested first when the view
            // lacks it.
            if (!view.hasFocus()) {
                view.requestFocus();
            }

            final InputMethodManager imm = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The state is submitted before the manager call, so it is recorded even if that call
            // then throws.
            throttler.submit(KeyboardState.SHOWN_KEYBOARD);
            imm.showSoftInput(view, 0);
        } catch (Exception e) {
            AppUtils.logErrorWithPrefix("showKeyboard(): Failed.", e, logger, null);
        }
    }

}
