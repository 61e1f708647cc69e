/*
 * Displays the captured image count as text and clears all images on a long press. The count is
 * read from the activity's storage helper when the view is built, then kept current by
 * onImagesChanged calls from outside.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;
import com.obnevio.eldaren.R;

/** The tray under the preview: how many images were captured; a long press throws them away. */
public class TrayFragment extends ImagePreviewFragment {

    private TextView mCountView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCountView = new TextView(inflater.getContext());
        mCountView.setTextColor(Color.WHITE);
        mCountView.setGravity(Gravity.CENTER);
        mCountView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((BaseMagicCameraActivity) requireActivity()).clearImages();
                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                return true;
            }
        });
        // Seeds the text at creation; without this the view would stay blank until the next change
        // notification.
        onImagesChanged(((BaseMagicCameraActivity) requireActivity()).getStorageHelper().getImageCount());
        return mCountView;
    }

    @Override
    public void onImagesChanged(int imageCount) {
        // Covers notifications that arrive before onCreateView or when no view was built, which
        // would otherwise dereference a null view.
        if (mCountView != null) {
            mCountView.setText(getString(R.string.amsc_tray_image_count, imageCount));
        }
    }
}
