package com.evernote.ui.widgetfle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.PreferenceHelper;
import com.evernote.ui.EvernoteActivity;
import com.obnevio.eldaren.R;

/**
 * First-launch explanation of the home-screen widget. It is shown once after sign-in or sign-up
 * (see {@link #showIfNeeded}) unless a widget is already in use.
 */
public class WidgetFleActivity extends EvernoteActivity {

    private static final String PREF_WIDGET_ACTIVE = "widget_fle_widget_active";
    private static final String PREF_FLE_PENDING = "widget_fle_pending";

    /** Remembers whether a widget of the app is on the home screen. */
    public static void setWidgetActive(Context context, boolean active) {
        prefs().edit().putBoolean(PREF_WIDGET_ACTIVE, active).apply();
    }

    /** Marks the explanation as due (true) or done (false). */
    public static void updateFleState(Context context, boolean pending) {
        prefs().edit().putBoolean(PREF_FLE_PENDING, pending).apply();
    }

    /** Opens the explanation when it is due and no widget is in use, or always when forced. */
    public static void showIfNeeded(Activity activity, boolean force) {
        SharedPreferences prefs = prefs();
        if (force || (prefs.getBoolean(PREF_FLE_PENDING, false) && !prefs.getBoolean(PREF_WIDGET_ACTIVE, false))) {
            updateFleState(activity, false);
            activity.startActivity(new Intent(activity, WidgetFleActivity.class));
        }
    }

    private static SharedPreferences prefs() {
        return PreferenceHelper.getDefaultPreferences();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.widget_fle_title);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(this);
        message.setText(R.string.widget_fle_message);
        layout.addView(message);
        Button ok = new Button(this);
        ok.setText(R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }
}
