/*
 * Holds a hidden text overlay that callers fill and reveal through show, showModeForState or
 * showMode. All three route through showText, which swaps the message and makes the same view
 * visible again. A tap hides it, and the next call reuses it.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.magic.state.State;
import com.obnevio.eldaren.R;

/** The first-launch explanation shown over the tray: how to hold the camera for a mode. */
public class FleTrayFragment extends Fragment {

    public enum Mode {
        TILT, CONTRAST
    }

    /**
     * Stays null until onCreateView runs, so showText does nothing when a show call comes before
     * the view exists.
     */
    private TextView mTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTextView = new TextView(inflater.getContext());
        mTextView.setTextColor(Color.WHITE);
        mTextView.setBackgroundColor(Color.BLACK);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setVisibility(View.GONE);
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding only changes visibility; the fragment stays attached so a later show call
                // can reveal the view again.
                v.setVisibility(View.GONE);
            }
        });
        return mTextView;
    }

    /** Shows the explanation of the magic mode. */
    public void show() {
        showText(R.string.amsc_fle_magic);
    }

    public void showModeForState(State state) {
        // Only the magic state has an explanation of its own.
        if (state == State.MAGIC) {
            show();
        }
    }

    public void showMode(Mode mode) {
        // Any mode other than TILT, which with this enum means CONTRAST, gets the contrast text.
        showText(mode == Mode.TILT ? R.string.amsc_fle_tilt : R.string.amsc_fle_contrast);
    }

    private void showText(int textRes) {
        if (mTextView != null) {
            mTextView.setText(textRes);
            mTextView.setVisibility(View.VISIBLE);
        }
    }
}
