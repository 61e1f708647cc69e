/*
 * Builds the capture hint as one centered white text view made in code, with no layout file; the
 * fragment keeps no state and does not react to input.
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

import com.obnevio.eldaren.R;

/** The hint over the preview that tells how to capture. */
public class CaptureHintFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built from the inflater's context so it takes that context's theme;
        // container is not used, and the framework attaches the returned view itself.
        TextView textView = new TextView(inflater.getContext());
        textView.setText(R.string.amsc_capture_hint);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }
}
