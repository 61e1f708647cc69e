/*
 * Shows one plain button, labelled from amsc_capture, that asks the hosting
 * BaseMagicCameraActivity for a picture on each tap. takePicture itself skips the shot when the
 * capture fragment is absent or the note size limit is reached.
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

/** The shutter button over the preview. */
public class CameraActionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button button = new Button(inflater.getContext());
        button.setText(R.string.amsc_capture);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseMagicCameraActivity) requireActivity()).takePicture();
            }
        });
        return button;
    }
}
