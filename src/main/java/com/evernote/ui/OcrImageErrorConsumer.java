/*
 * Logs a stream error raised while adding an OCR image. The value is cast to Throwable, and
 * nothing else happens.
 */
package com.evernote.ui;

import io.reactivex.functions.Consumer;

class OcrImageErrorConsumer implements Consumer {
    OcrImageErrorConsumer(NewNoteFragment newNoteFragment) {
    }

    @Override
    public void accept(Object obj) throws Exception {
        NewNoteFragment.LOG.errorWithThrowable("error adding ocr image", (Throwable) obj);
    }
}
