/*
 * Runs the magic camera screen on top of a base camera activity, supplying its fragments, tray
 * sizes and auto-capture gate. onCreate first computes the tray sizes from two navigation bar
 * measurements. On a fresh start it then adds the preview, hint, tray, done and viewless fragments
 * under class-name tags; on recreation it looks three of them back up by those tags.
 * canStartAutoCapture combines preview, state, setting, processing and storage checks, and showFle
 * and onImagesCleared drive the FLE tray fragment.
 */
package com.evernote.android.multishotcamera.magic;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.obnevio.eldaren.R;
import com.evernote.android.multishotcamera.magic.fragment.AutoCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraActionsFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraSettingsFragment;
import com.evernote.android.multishotcamera.magic.fragment.CaptureHintFragment;
import com.evernote.android.multishotcamera.magic.fragment.DoneFragment;
import com.evernote.android.multishotcamera.magic.fragment.FleMagicModeFragment;
import com.evernote.android.multishotcamera.magic.fragment.FleTrayFragment;
import com.evernote.android.multishotcamera.magic.fragment.SonyFragment;
import com.evernote.android.multishotcamera.magic.fragment.TrackingFragment;
import com.evernote.android.multishotcamera.magic.fragment.TrayFragment;
import com.evernote.android.multishotcamera.magic.state.AutoCaptureCapable;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.util.ViewUtil;
import logging.TaggedLogger;

public class MagicCameraActivity extends BaseMagicCameraActivity {

	private FleTrayFragment mFleTrayFragment;
	private AutoCaptureFragment mAutoCaptureFragment;
	private CaptureHintFragment mCaptureHintFragment;

	private ViewGroup mTrayContainer;
	private ViewGroup mPreviewContainer;
	private ViewGroup mPreviewContainerTop;
	/**
	 * Tray height in portrait and tray width in landscape, in pixels, fixed once in onCreate.
	 */
	private int mTrayHeightPort;
	private int mTrayWidthLand;

	@Override
	public boolean canStartAutoCapture() {
		// Auto capture may start only when all five checks pass: the preview is running, the state
		// is MAGIC, auto capture is enabled, no images are still processing and the note size
		// limit is not reached.
		boolean isPreviewStarted = isPreviewStarted();
		boolean isStateMagic = mState == State.MAGIC;
		boolean isAutoCaptureEnabled = isAutoCaptureEnabled();
		int processingImageCount = getProcessingImageCount();
		boolean hasReachedNoteSizeLimit = mStorageHelper.hasReachedNoteSizeLimit();
		boolean canStartAutoCapture = isPreviewStarted && isStateMagic && isAutoCaptureEnabled &&
				(processingImageCount == 0) && !hasReachedNoteSizeLimit;
		TaggedLogger.debug("canStartAutoCapture %b", canStartAutoCapture);
		// Each factor is logged only when the answer is false.
		if (!canStartAutoCapture) {
			TaggedLogger.debug("canStartAutoCapture reason, preview started %b, state magic %b, auto capture enabled %b, processing image count %d, reached not size limit %b",
					isPreviewStarted, isStateMagic, isAutoCaptureEnabled, processingImageCount, hasReachedNoteSizeLimit);
		}
		return canStartAutoCapture;
	}

	@Override
	protected FleMagicModeFragment createFleMagicModeFragment() {
		// Returns null when auto capture is off, so no FLE magic-mode fragment is supplied in that
		// case.
		return isAutoCaptureEnabled() ? new FleMagicModeFragment() : null;
	}

	@Override
	public AutoCaptureFragment getAutoCaptureFragment() {
		return mAutoCaptureFragment;
	}

	@Override
	public CaptureHintFragment getCaptureHintFragment() {
		return mCaptureHintFragment;
	}

	@Override
	protected int getContentView() {
		return R.layout.amsc_activity_magic_camera;
	}

	@Override
	public int getTrayHeightPort() {
		return mTrayHeightPort;
	}

	@Override
	public int getTrayWidthLand() {
		return mTrayWidthLand;
	}

	@Override
	public boolean isAutoCaptureEnabled() {
		// Both the device capability check and the app helper's auto-capture flag must be true.
		return AutoCaptureCapable.isCapable() && mEvernoteAppHelper.isAutoCaptureEnabled();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setNavigationBarColor(Color.BLACK);

		mTrayContainer = findViewById(R.id.amsc_tray_container);
		mPreviewContainer = findViewById(R.id.amsc_preview_container);
		mPreviewContainerTop = findViewById(R.id.amsc_preview_container_top);

		// Each tray size is the larger of the two nav bar measurements plus the tray dimension,
		// minus the measurement for that orientation. With height 48, width 0 and size 100,
		// portrait is 48+100-48 = 100 and landscape is 48+100-0 = 148.
		final int height = ViewUtil.getNavBarHeight(this, true);
		final int width = ViewUtil.getNavBarHeight(this, false);
		final int size = (int) getResources().getDimension(R.dimen.amsc_magic_tray_height);
		mTrayHeightPort = Math.max(width, height) + size - height;
		mTrayWidthLand = Math.max(width, height) + size - width;

		final FragmentManager fragmentManager = getSupportFragmentManager();
		// On a fresh start every fragment is created and added in one transaction. Fragments added
		// without a container id get no place in this layout's views.
		if (savedInstanceState == null) {
			mAutoCaptureFragment = new AutoCaptureFragment();
			mCameraActionsFragment = new CameraActionsFragment();
			SonyFragment sonyFragment = new SonyFragment();
			mCaptureHintFragment = new CaptureHintFragment();
			DoneFragment doneFragment = new DoneFragment();
			CameraSettingsFragment cameraSettingsFragment = new CameraSettingsFragment();
			mCameraCaptureFragment = new CameraCaptureFragment();
			TrackingFragment trackingFragment = new TrackingFragment();
			mImagePreviewFragment = new TrayFragment();
			mFleTrayFragment = new FleTrayFragment();

			// The restore branch looks fragments up by these tags, so renaming one breaks that
			// lookup after recreation.
			fragmentManager.beginTransaction()
					.add(R.id.amsc_preview_container, mAutoCaptureFragment, AutoCaptureFragment.class.getSimpleName())
					.add(R.id.amsc_preview_container, mCameraActionsFragment, CameraActionsFragment.class.getSimpleName())
					.add(R.id.amsc_preview_container, sonyFragment, SonyFragment.class.getSimpleName())
					.add(R.id.amsc_preview_container_top, mCaptureHintFragment, CaptureHintFragment.class.getSimpleName())
					.add(cameraSettingsFragment, CameraSettingsFragment.class.getSimpleName())
					.add(mCameraCaptureFragment, CameraCaptureFragment.class.getSimpleName())
					.add(trackingFragment, TrackingFragment.class.getSimpleName())
					.add(R.id.amsc_tray_container, mImagePreviewFragment, "ImagePreviewFragment")
					.add(R.id.amsc_tray_container, mFleTrayFragment, FleTrayFragment.class.getSimpleName())
					.add(R.id.amsc_fullscreen_container_top, doneFragment, DoneFragment.class.getSimpleName())
					.commit();
		} else {
			// After recreation the fragment manager has already restored the fragments, so the
			// fields are re-read by tag instead of creating duplicates.
			mAutoCaptureFragment = (AutoCaptureFragment) fragmentManager.findFragmentByTag(AutoCaptureFragment.class.getSimpleName());
			mCaptureHintFragment = (CaptureHintFragment) fragmentManager.findFragmentByTag(CaptureHintFragment.class.getSimpleName());
			mFleTrayFragment = (FleTrayFragment) fragmentManager.findFragmentByTag(FleTrayFragment.class.getSimpleName());
		}
	}

	@Override
	public void onImagesCleared() {
		// Shows the FLE tray again once the captured images are cleared.
		mFleTrayFragment.show();
	}

	@Override
	public boolean showFle(boolean tiltMode, boolean showMode) {
		// Without showMode the tray picks a mode for the current state; otherwise tiltMode selects
		// TILT or CONTRAST. Always returns true.
		if (!showMode) {
			mFleTrayFragment.showModeForState(mState);
		} else {
			mFleTrayFragment.showMode(tiltMode ? FleTrayFragment.Mode.TILT : FleTrayFragment.Mode.CONTRAST);
		}
		return true;
	}

	@Override
	public TrayFragment getImagePreviewFragment() {
		// The cast holds because the preview fragment added in onCreate is a TrayFragment.
		return (TrayFragment) super.getImagePreviewFragment();
	}
}
