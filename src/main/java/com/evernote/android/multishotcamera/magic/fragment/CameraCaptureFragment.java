/*
 * Runs one capture for BaseMagicCameraActivity. capture remembers the target file, asks for the
 * camera permission if needed, then sends ACTION_IMAGE_CAPTURE with a writable content URI for
 * that file. A shot, a cancel, a permission denial and a missing camera app each end in an
 * onPictureTaken call, with the file or null, which lowers the activity's count of captures in
 * progress. mPendingFile carries the target across the permission dialog, the camera app and
 * activity recreation.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;

import java.io.File;

import app.factory.ShareIntentHelper;

/** Takes the pictures (view-less): the device's camera app writes each into the file it is given. */
public class CameraCaptureFragment extends Fragment {

    private static final int REQUEST_CAPTURE = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 2;
    /**
     * The pending file is saved so that a result arriving after the activity was recreated still
     * knows which file the camera app wrote.
     */
    private static final String STATE_PENDING = "CameraCaptureFragment.pending";

    private File mPendingFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString(STATE_PENDING) != null) {
            mPendingFile = new File(savedInstanceState.getString(STATE_PENDING));
        }
    }

    public void capture(File file) {
        mPendingFile = file;
        // The app declares the camera permission, so the camera app may only be asked once it is granted.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        startCapture();
    }

    private void startCapture() {
        File file = mPendingFile;
        // READ_WRITE access plus the grant flags let the camera app write the picture into the
        // file through this URI.
        Uri uri = new ShareIntentHelper(requireContext()).getUriForFile(file, ShareIntentHelper.AccessMode.READ_WRITE);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException | SecurityException e) {
            mPendingFile = null;
            ((BaseMagicCameraActivity) requireActivity()).onPictureTaken(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other requests, or arriving with no capture pending, are ignored.
        if (requestCode != REQUEST_CAMERA_PERMISSION || mPendingFile == null) {
            return;
        }
        // An empty result array, which Android gives when the request is interrupted, counts as a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCapture();
        } else {
            mPendingFile = null;
            ((BaseMagicCameraActivity) requireActivity()).onPictureTaken(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Any result other than RESULT_OK, such as the user backing out, hands back null, so the
        // activity keeps no image.
        File file = resultCode == Activity.RESULT_OK ? mPendingFile : null;
        mPendingFile = null;
        ((BaseMagicCameraActivity) requireActivity()).onPictureTaken(file);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPendingFile != null) {
            outState.putString(STATE_PENDING, mPendingFile.getAbsolutePath());
        }
    }
}
