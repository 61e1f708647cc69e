/*
 * Supplies a plain button whose click ends the camera session by calling finishWithResult on the
 * hosting activity; the fragment keeps no state of its own.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;
import com.obnevio.eldaren.R;

/** The done button: ends the session and hands the captured images back. */
public class DoneFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button button = new Button(inflater.getContext());
        button.setText(R.string.amsc_done);
        // The cast in the click handler requires the host to be a BaseMagicCameraActivity, and
        // requireActivity throws if the fragment is no longer attached when the click arrives.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseMagicCameraActivity) requireActivity()).finishWithResult();
            }
        });
        return button;
    }
}
