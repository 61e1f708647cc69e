package com.evernote.android.multishotcamera.magic.fragment;

import androidx.fragment.app.Fragment;

/** The camera settings (view-less); the capture path it serves takes the device camera app's own settings. */
public class CameraSettingsFragment extends Fragment {
}
