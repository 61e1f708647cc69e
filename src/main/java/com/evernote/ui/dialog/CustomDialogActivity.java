/*
 * Base Activity for simple dialogs. A subclass sets the layout id, title, button text and listener
 * fields, then calls setupViews, which inflates the layout and binds those fields to views. The
 * activity is also the touch interceptor of the base layout and finishes itself when a touch lands
 * outside the dialog view, so setupViews must run before touches arrive. Each resume reports the
 * current account to the sync utilities.
 */
package com.evernote.ui.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evernote.ui.InterceptableRelativeLayout;
import com.evernote.ui.TouchInterceptor;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.SyncUtils;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;

public abstract class CustomDialogActivity extends LockableActivity implements TouchInterceptor {
    static {
        TaggedLogger.forClass(CustomDialogActivity.class);
    }

    /**
     * Layout resource id with default value.
     */
    protected int layoutId = R.layout.custom_dialog_layout;
    /**
     * Title of the dialog.
     */
    protected String title = null;
    /**
     * Text of the positive button.
     */
    protected String positiveText = null;
    /**
     * Text of the negative button.
     */
    protected String negativeText = null;
    /**
     * The listener interface for responding positive button is clicked.
     */
    protected View.OnClickListener positiveListener = null;
    /**
     * The listener interface for responding negative button is clicked.
     */
    protected View.OnClickListener negativeListener = null;
    /**
     * Root of the dialog.
     */
    protected ViewGroup dialogView = null;
    /**
     * Dialog field of title.
     */
    protected TextView titleView = null;
    /**
     * Dialog field of positive button.
     */
    protected Button positiveButton = null;
    /**
     * Dialog field of negative button.
     */
    protected Button negativeButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SyncUtils.getInstance().onAccountResumed(getAccount());
    }

    @Override
    public boolean interceptTouchEvent(MotionEvent ev) {
        boolean onDialog = false;
        Rect rectf = new Rect();
        // The visible rect comes in the root view's coordinates. Shifting it by the root's screen
        // position puts it in screen coordinates to match the raw touch; for example, a top of 200
        // with the root at y 75 becomes 275.
        dialogView.getGlobalVisibleRect(rectf);
        int[] origin = new int[2];
        dialogView.getRootView().getLocationOnScreen(origin);
        rectf.offset(origin[0], origin[1]);
        onDialog = rectf.contains((int) ev.getRawX(), (int) ev.getRawY());
        TaggedLogger.verbose("touch is on dialog? =" + onDialog);
        if (!onDialog) {
            finish();
        }
        // Returns false in every case; a touch outside the dialog only triggers finish.
        return false;
    }

    /**
     * The layout must hold a base_layout InterceptableRelativeLayout. The subclass fields are read
     * only here, so changes made to them afterwards are not applied.
     */
    protected void setupViews() {
        setContentView(layoutId);
        ((InterceptableRelativeLayout) findViewById(R.id.base_layout)).setTouchInterceptor(this);
        dialogView = (ViewGroup) findViewById(R.id.date_picker_dialog);
        // A non-empty title needs a title TextView in the layout. An empty or null title hides the
        // title row, the title and the divider, each only where the layout has it.
        if (!TextUtils.isEmpty(title)) {
            titleView = (TextView) findViewById(R.id.title);
            titleView.setText(title);
        }
        else {
            View title_layout = findViewById(R.id.title_layout);
            if (title_layout != null)
                title_layout.setVisibility(View.GONE);

            View title = findViewById(R.id.title);
            if (title != null)
                title.setVisibility(View.GONE);

            View divider = findViewById(R.id.title_divider);
            if (divider != null)
                divider.setVisibility(View.GONE);
        }
        
        if (!TextUtils.isEmpty(null)) {
            TextView messageView = (TextView) findViewById(com.bun.miitmdid.R.id.message);
            messageView.setText(null);
        }

        positiveButton = (Button) findViewById(R.id.positiveButton);
        // Buttons may be absent from the layout. When a button is present, an empty text hides it
        // and leaves its listener unattached.
        if (positiveButton != null) {
            if (!TextUtils.isEmpty(positiveText)) {
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(positiveText);
                positiveButton.setOnClickListener(positiveListener);
            } else {
                positiveButton.setVisibility(View.GONE);
            }
        }

        negativeButton = (Button) findViewById(R.id.negativeButton);
        if (negativeButton != null) {
            if (!TextUtils.isEmpty(negativeText)) {
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(negativeText);
                negativeButton.setOnClickListener(negativeListener);
            } else {
                negativeButton.setVisibility(View.GONE);
            }
        }
    }
}
