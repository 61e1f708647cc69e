package com.evernote.android.multishotcamera.magic.fragment;

import androidx.fragment.app.Fragment;

/** Tracking for the camera screen (view-less); the events go through EvernoteAppHelper's TrackingHelper. */
public class TrackingFragment extends Fragment {
}
