package com.evernote.android.multishotcamera.magic.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;

/**
 * Auto capture: takes the first picture on its own when the screen comes up and the activity
 * allows it; once per screen, so a cancelled capture is not started again.
 */
public class AutoCaptureFragment extends Fragment {

    private static final String STATE_DONE = "AutoCaptureFragment.done";

    private boolean mDone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDone = savedInstanceState != null && savedInstanceState.getBoolean(STATE_DONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseMagicCameraActivity activity = (BaseMagicCameraActivity) requireActivity();
        if (!mDone && activity.getStorageHelper().getImageCount() == 0 && activity.canStartAutoCapture()) {
            mDone = true;
            activity.takePicture();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_DONE, mDone);
    }
}
