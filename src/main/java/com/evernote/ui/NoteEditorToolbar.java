package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evernote.ui.widget.ObservableHorizontalScrollView;
import com.obnevio.eldaren.R;

import logging.Logger;

/**
 * The row of editor tools of a note: the tools (the one child of {@link #scrollView}) scroll
 * sideways; {@link #arrowView}, at the row's end, points to the side where tools are hidden and
 * scrolls there when tapped ({@link ArrowClickListener}).
 */
public class NoteEditorToolbar extends FrameLayout {

    static final Logger LOGGER = Logger.forClass(NoteEditorToolbar.class);

    /** -1: tools are hidden on the left; 1: on the right; 0: every tool shows. */
    int scrollState;
    /** Set for a scroll the toolbar makes itself; the next scroll event clears it. */
    boolean ignoreNextScroll;
    public final ObservableHorizontalScrollView scrollView;
    final ImageView arrowView;
    /** Enables the arrow again once the scroll its tap started is over. */
    final Runnable enableArrowRunnable = new Runnable() {
        @Override
        public void run() {
            arrowView.setEnabled(true);
        }
    };

    public NoteEditorToolbar(Context context) {
        this(context, null);
    }

    public NoteEditorToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollView = new ObservableHorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        arrowView = new ImageView(context);
        arrowView.setImageResource(R.drawable.redesign_vd_arrow_right);
        arrowView.setScaleType(ImageView.ScaleType.CENTER);
        addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        arrowView.setOnClickListener(new ArrowClickListener(this));
        scrollView.setScrollListener(new ToolbarScrollListener(this));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateArrowView();
    }

    /** Points the arrow to the side where tools are hidden (right first), or hides it when all show. */
    void updateArrowView() {
        if (scrollView.canScrollHorizontally(1)) {
            scrollState = 1;
            arrowView.setRotation(0f);
        } else if (scrollView.canScrollHorizontally(-1)) {
            scrollState = -1;
            arrowView.setRotation(180f);
        } else {
            scrollState = 0;
            arrowView.setVisibility(View.GONE);
            return;
        }
        arrowView.setVisibility(View.VISIBLE);
    }
}
