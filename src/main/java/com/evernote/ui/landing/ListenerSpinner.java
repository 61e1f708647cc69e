/*
 * A Spinner that calls an optional VoidCallback on each click, just before the normal Spinner
 * click handling runs; with no callback set through setSpinnerEventsListener, it behaves like a
 * plain Spinner.
 */
package com.evernote.ui.landing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class ListenerSpinner extends Spinner {

    private VoidCallback eventsListener;

    public ListenerSpinner(Context context) {
        super(context);
    }

    public ListenerSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenerSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        if (eventsListener != null) {
            eventsListener.onDone();
        }
        return super.performClick();
    }

    public void setSpinnerEventsListener(VoidCallback onSpinnerEventsListener) {
        eventsListener = onSpinnerEventsListener;
    }
}
