package com.evernote.widget;

import android.content.Context;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Where a list widget's rows come from: a WidgetListListener loads them for the widget's settings
 * and builds each row's views; BaseListener holds what every listener shares.
 */
public final class WidgetListFactory {

    private WidgetListFactory() {
    }

    public interface WidgetListListener {
        /** Loads the rows anew for these settings; returns how the load went. */
        EvernoteWidgetListService.RefreshStatus refreshCursor(WidgetSettingsValues settings);

        /** Releases the loaded rows. */
        void close();

        int getCount();

        String getTitle();

        RemoteViews getViewAt(int position);

        /** The view shown while a row loads; null for the host's default. */
        @Nullable
        RemoteViews getLoadingView();

        boolean hasStableIds(int position);
    }

    public abstract static class BaseListener implements WidgetListListener {
        protected final Context mContext;
        protected WidgetSettingsValues mSettings;
        /** The rows built so far, by position. */
        protected final Map<Integer, RemoteViews> viewCache = new HashMap<>();

        protected BaseListener(Context context, WidgetSettingsValues settings) {
            mContext = context;
            mSettings = settings;
        }

        /** Small widgets (size 0) show the compact list. */
        protected boolean isListWidgetViewSmall() {
            return mSettings.size == 0;
        }

        /** Theme 0 is the classic theme; any other is the dark one. */
        protected boolean isDarkTheme() {
            return mSettings.theme != 0;
        }
    }
}
