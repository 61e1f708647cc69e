/*
 * Resets the record-mark hint to its default text with no icon; the mark editor posts it 500 ms
 * after a mark is saved, to replace the temporary finish hint.
 */
package app.recording;

import com.obnevio.eldaren.R;

public final class HintResetRunnable implements Runnable {
    public final RecordingPanelController controller;

    @Override
    public final void run() {
        this.controller.recordMarkHint.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        this.controller.recordMarkHint.setText(this.controller.noteFragment.getContext().getResources().getString(R.string.recording_text_hint));
    }

    public HintResetRunnable(RecordingPanelController recordingPanelController) {
        this.controller = recordingPanelController;
    }
}
