package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text that tells a listener when the back key is pressed while it has the keyboard, before
 * the keyboard closes.
 */
public class EvernoteEditText extends AppCompatEditText {

    /**
     * Hears the back key pressed in the field.
     */
    public interface BackListeningInterface {
        void onBackPressed();
    }

    private BackListeningInterface backListener;

    public EvernoteEditText(Context context) {
        super(context);
    }

    public EvernoteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernoteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackListeningInterface(BackListeningInterface listener) {
        backListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backListener != null) {
            backListener.onBackPressed();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
