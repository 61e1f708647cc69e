package com.evernote.widget;

import android.view.View;
import android.widget.RemoteViews;

import com.obnevio.eldaren.R;

/**
 * Finishes a list widget's row once it is filled: the last row shows no divider below it.
 */
public class WidgetListViewHelper {
    private final WidgetListFactory.WidgetListListener listener;

    public WidgetListViewHelper(WidgetListFactory.WidgetListListener listener) {
        this.listener = listener;
    }

    public void attach(int position, RemoteViews views) {
        views.setViewVisibility(R.id.widget_list_divider, position == listener.getCount() - 1 ? View.GONE : View.VISIBLE);
    }
}
