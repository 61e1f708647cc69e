package com.evernote.widget;

import android.content.Context;

import androidx.annotation.Nullable;

/**
 * Reads and writes the settings of one widget, kept in its preferences file
 * "pref_widget_file_<widgetId>".
 */
public final class WidgetSettingsStore {

    private WidgetSettingsStore() {
    }

    /** The stored settings of the widget, or null when none were saved for it. */
    @Nullable
    public static WidgetSettingsValues getSettings(Context context, int widgetId) {
        if (!context.getSharedPreferences("pref_widget_file_" + widgetId, Context.MODE_PRIVATE).contains("WIDGET_ID")) {
            return null;
        }
        // Type and size are stored with the settings, so their defaults are not used.
        return new WidgetSettingsValues(context, widgetId, 0, 0);
    }

    public static void saveSettings(Context context, WidgetSettingsValues settings) {
        settings.saveToPreferences(context);
    }
}
