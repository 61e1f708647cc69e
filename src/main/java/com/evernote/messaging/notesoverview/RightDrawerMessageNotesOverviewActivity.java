package com.evernote.messaging.notesoverview;

import android.os.Bundle;

import com.obnevio.eldaren.R;

/**
 * The shared-with-me overview on tablets: the same list, opened like a drawer from the right edge
 * (slides in from the right, and back out to the right when it finishes).
 */
public class RightDrawerMessageNotesOverviewActivity extends SharedWithMeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.frag_slide_left_in, 0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.frag_slide_right_out);
    }
}
