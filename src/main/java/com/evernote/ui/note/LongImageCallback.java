package com.evernote.ui.note;

import android.graphics.Bitmap;

import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import capture.LongImageListener;

/**
 * Receives long-image capture events for one note position and forwards them to the fragment.
 */
class LongImageCallback implements LongImageListener {
    final CeNoteFragment fragment;
    final int position;

    LongImageCallback(CeNoteFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onImageCreated(Bitmap arg) {
        // A null bitmap counts as a failure: show the toast, then leave long-image mode, restoring
        // the edit mode saved before capture.
        if (arg != null) {
            this.fragment.setLongImageMode(true);
            this.fragment.saveLongImage(arg, this.fragment.editModeBeforeCapture, this.position);
        } else {
            ToastUtils.makeToast(R.string.preview_long_image_failed_to_generate_image, 0).show();
            this.fragment.finishLongImage(this.fragment.editModeBeforeCapture);
        }
    }

    @Override
    public void onPrepare() {
        // Long-image mode is cleared before the capture starts.
        this.fragment.setLongImageMode(false);
        ((RichTextComposerCe) this.fragment.richTextComposer).setWebViewBackgroundColor(0);
    }

    @Override
    public void onError(int code, String s) {
        // Same failure path as a null bitmap. The code and message are not used.
        ToastUtils.makeToast(R.string.preview_long_image_failed_to_generate_image, 0).show();
        this.fragment.finishLongImage(this.fragment.editModeBeforeCapture);
    }
}
