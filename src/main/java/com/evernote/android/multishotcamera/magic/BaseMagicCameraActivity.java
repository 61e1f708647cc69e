package com.evernote.android.multishotcamera.magic;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evernote.android.multishotcamera.magic.fragment.AutoCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraActionsFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.CaptureHintFragment;
import com.evernote.android.multishotcamera.magic.fragment.FleMagicModeFragment;
import com.evernote.android.multishotcamera.magic.fragment.ImagePreviewFragment;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.util.EvernoteAppHelper;

import java.io.File;

/**
 * The multishot camera screen: it keeps the session's captured images (mStorageHelper), takes new
 * ones through mCameraCaptureFragment and hands them back as a MagicResultIntent when done.
 * Subclasses lay out the screen and create the fragments.
 */
public abstract class BaseMagicCameraActivity extends AppCompatActivity {

    protected State mState = State.MAGIC;
    protected EvernoteAppHelper mEvernoteAppHelper;
    protected MagicStorageHelper mStorageHelper;
    protected CameraActionsFragment mCameraActionsFragment;
    protected CameraCaptureFragment mCameraCaptureFragment;
    protected ImagePreviewFragment mImagePreviewFragment;
    private int mProcessingImageCount;
    private boolean mResumed;

    protected abstract int getContentView();

    protected abstract FleMagicModeFragment createFleMagicModeFragment();

    public abstract boolean canStartAutoCapture();

    public abstract AutoCaptureFragment getAutoCaptureFragment();

    public abstract CaptureHintFragment getCaptureHintFragment();

    public abstract int getTrayHeightPort();

    public abstract int getTrayWidthLand();

    public abstract boolean isAutoCaptureEnabled();

    /** Called after the user threw away every captured image. */
    public abstract void onImagesCleared();

    /** Shows the first-launch explanation of a mode; returns whether it was shown. */
    public abstract boolean showFle(boolean tiltMode, boolean showMode);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEvernoteAppHelper = new EvernoteAppHelper(this, savedInstanceState);
        mStorageHelper = new MagicStorageHelper(this, mEvernoteAppHelper, savedInstanceState);
        setContentView(getContentView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
    }

    @Override
    protected void onPause() {
        mResumed = false;
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mEvernoteAppHelper.onSaveInstanceState(outState);
        mStorageHelper.onSaveInstanceState(outState);
    }

    public State getState() {
        return mState;
    }

    public MagicStorageHelper getStorageHelper() {
        return mStorageHelper;
    }

    public EvernoteAppHelper getEvernoteAppHelper() {
        return mEvernoteAppHelper;
    }

    /** After recreation the fragments come back from the fragment manager, under the tags they were added with. */
    public ImagePreviewFragment getImagePreviewFragment() {
        if (mImagePreviewFragment == null) {
            mImagePreviewFragment = (ImagePreviewFragment) getSupportFragmentManager().findFragmentByTag("ImagePreviewFragment");
        }
        return mImagePreviewFragment;
    }

    /** The camera can take a picture: the screen is in front and no capture is under way. */
    public boolean isPreviewStarted() {
        return mResumed && mProcessingImageCount == 0;
    }

    public int getProcessingImageCount() {
        return mProcessingImageCount;
    }

    /** Starts one capture unless the note size limit is reached. */
    public void takePicture() {
        if (mCameraCaptureFragment == null) {
            mCameraCaptureFragment = (CameraCaptureFragment) getSupportFragmentManager()
                    .findFragmentByTag(CameraCaptureFragment.class.getSimpleName());
        }
        if (mCameraCaptureFragment == null || mStorageHelper.hasReachedNoteSizeLimit()) {
            return;
        }
        mProcessingImageCount++;
        mCameraCaptureFragment.capture(mStorageHelper.createImageFile());
    }

    /** The capture started by takePicture ended; file is null when it was cancelled or failed. */
    public void onPictureTaken(File file) {
        mProcessingImageCount = Math.max(0, mProcessingImageCount - 1);
        if (file != null && file.length() > 0) {
            mStorageHelper.addImage(file);
        }
        if (getImagePreviewFragment() != null) {
            getImagePreviewFragment().onImagesChanged(mStorageHelper.getImageCount());
        }
    }

    public void clearImages() {
        mStorageHelper.clear();
        if (getImagePreviewFragment() != null) {
            getImagePreviewFragment().onImagesChanged(0);
        }
        onImagesCleared();
    }

    /** Ends the session and hands the captured images back to the caller. */
    public void finishWithResult() {
        Intent data = new Intent().putExtra(MagicResultIntent.EXTRA_IMAGE_RESULTS, mStorageHelper.getImageResults());
        setResult(mStorageHelper.getImageCount() > 0 ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
