/*
 * Base for note list adapters that must send a show event per note. A subclass names one view type
 * to track through getTrackedViewType and maps positions to notes with getNoteAt. It calls
 * trackDisplayed on bind, which fires the NoteShowListener and then marks the note's hadTrack
 * flag.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import logging.TaggedLogger;

/**
 * 每个显示的笔记只打印一次浏览埋点
 */
public abstract class NoteAdapterWithDisplayCompletelyTracer extends RecyclerView.Adapter {

    protected static final TaggedLogger logger = TaggedLogger.forClass(NoteAdapterWithDisplayCompletelyTracer.class);
    private NoteShowListener tracker;
    private int trackedViewType = -1;  //只对指定类型的Item打埋点，其他类型的item不打点

    /**
     * getTrackedViewType is called here, before any subclass field is initialised, so an override
     * must return a constant rather than read its own state.
     */
    public NoteAdapterWithDisplayCompletelyTracer(LinearLayoutManager recyclerView, NoteShowListener tracker) {
        trackedViewType = getTrackedViewType();
        this.tracker = tracker;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    protected abstract int getTrackedViewType();

    protected abstract NoteFeedsItem getNoteAt(int position);

    /**
     * Negative positions and positions with no note, such as headers and footers, return early.
     */
    public void trackDisplayed(int position) {
        if(position < 0){
            return;
        }
        NoteFeedsItem item = getNoteAt(position);
        if(item == null){
            return;
        }
        // Only the tracked view type counts; when the tracker is null nothing is logged and
        // hadTrack stays unset.
        if (trackedViewType == getItemViewType(position)) {
            if(!getNoteAt(position).hadTrack){
                if(tracker != null) {
                    logger.debugWithThrowable("追踪everhub浏览埋点: " + position + "  打上埋点  --->   " + getNoteAt(position), null);
                    tracker.onNoteShown(item);
                    // The flag is set after the callback and on the note object itself, so
                    // rebinding the same note never logs it again.
                    getNoteAt(position).hadTrack = true;
                }
            }
        }
    }

}
