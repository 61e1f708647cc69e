package com.evernote.util;

import android.view.MotionEvent;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.GroupedListAdapter;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

/**
 * Drag-and-drop control of the reminder list: a long press on a note row drags the whole row.
 * Section headers and rows pressed while an action mode is up are not dragged.
 */
public class AsyncTaskHelper extends DragSortController {

    private final EvernoteFragment fragment;
    private final GroupedListAdapter adapter;
    private final DragSortListView list;

    public AsyncTaskHelper(EvernoteFragment fragment, DragSortListView list, GroupedListAdapter adapter) {
        super(list, 0, ON_LONG_PRESS, 0);
        this.fragment = fragment;
        this.list = list;
        this.adapter = adapter;
        setRemoveEnabled(false);
        setSortEnabled(true);
    }

    @Override
    public int startDragPosition(MotionEvent ev) {
        int position = super.startDragPosition(ev);
        if (position == MISS || fragment.isActionModeActive()) {
            return MISS;
        }
        int adapterPosition = position - list.getHeaderViewsCount();
        if (adapter != null && (adapterPosition < 0 || adapterPosition >= adapter.getCount()
                || !adapter.isEnabled(adapterPosition))) {
            return MISS;
        }
        return position;
    }
}
