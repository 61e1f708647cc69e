package com.evernote.android.multishotcamera.magic.fragment;

import androidx.fragment.app.Fragment;

/** Shows the images the camera session captured so far; told each time their number changes. */
public abstract class ImagePreviewFragment extends Fragment {

    public abstract void onImagesChanged(int imageCount);
}
