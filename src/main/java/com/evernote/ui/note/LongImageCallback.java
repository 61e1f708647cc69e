package com.evernote.ui.note;

import android.graphics.Bitmap;

import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import capture.CaptureCallback;

/**
 * Receives long-image capture events for one note position and forwards them to the fragment.
 */
class LongImageCallback implements CaptureCallback {
    final CeNoteFragment fragment;
    final int position;

    LongImageCallback(CeNoteFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onCaptured(Bitmap arg) {
        // A null bitmap counts as a failure: show the toast, then leave capture mode, restoring
        // the view mode saved before capture.
        if (arg != null) {
            this.fragment.applyDarkMode(true);
            this.fragment.processLongImage(arg, this.fragment.darkModeEnabled, this.position);
        } else {
            ToastUtils.makeToast(R.string.preview_long_image_failed_to_generate_image, 0).show();
            this.fragment.applyViewMode(this.fragment.darkModeEnabled);
        }
    }

    @Override
    public void onStart() {
        // Dark mode is switched off before the capture starts.
        this.fragment.applyDarkMode(false);
        ((RichTextComposerCe) this.fragment.mEditTextContent).setWebViewBackgroundColor(0);
    }

    @Override
    public void onError(int code, String s) {
        // Same failure path as a null bitmap. The code and message are not used.
        ToastUtils.makeToast(R.string.preview_long_image_failed_to_generate_image, 0).show();
        this.fragment.applyViewMode(this.fragment.darkModeEnabled);
    }
}
