package com.evernote.android.multishotcamera.magic.fragment;

import androidx.fragment.app.Fragment;

/** Sony devices' camera handling; it adds nothing over the generic capture path, which the device camera app serves. */
public class SonyFragment extends Fragment {
}
