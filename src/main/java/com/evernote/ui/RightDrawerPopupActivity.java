package com.evernote.ui;

import android.os.Bundle;

import com.obnevio.eldaren.R;

/**
 * A screen that opens like a drawer from the right edge: it slides in from the right and slides
 * back out to the right when it finishes. Subclasses give the content with getLayoutId.
 */
public class RightDrawerPopupActivity extends EvernoteFragmentActivity {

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
