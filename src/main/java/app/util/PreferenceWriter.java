package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/** Writes string values into a named preferences file. */
public final class PreferenceWriter {
    private PreferenceWriter() {}

    /** Puts every entry of values into the preferences file prefName. */
    public static void writePreferences(Context context, String prefName, Map<String, String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }
}
