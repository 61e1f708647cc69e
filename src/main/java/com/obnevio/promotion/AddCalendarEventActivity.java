/*
 * Shows a dialog whose text comes from the "homepage_topbar" config, and on the positive button
 * writes calendar events from the "add_calendar_event" config. Calendar permission is asked for
 * first when missing, and the write then happens in onRequestPermissionsResult. Every entry in the
 * config's calendar array becomes one event with its own success or failure toast. A missing or
 * malformed dialog config finishes the activity at once, and dismissing the dialog also finishes
 * it.
 */
package com.obnevio.promotion;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ToastUtils;
import com.obnevio.base.BaseActivity;
import com.obnevio.eldaren.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.ConfigManager;
import calendar.CalendarEventWriter;

/**
 * desc : 活动提醒添加Activity
 */
public class AddCalendarEventActivity extends BaseActivity {

    /**
     * Passed unchanged as the last argument to writeEvent for every event.
     */
    public static final int DEFAULT_FLAGS;
    static {
        DEFAULT_FLAGS = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "" default means a missing key is treated like an empty one: finish with no dialog.
        String config = ConfigManager.getInstance().getConfig("homepage_topbar", "");
        if (TextUtils.isEmpty(config)) {
            finish();
            return;
        }
        try {
            // A missing dialog_info throws and lands in the catch, but missing fields inside it
            // come back from optString as "", so the dialog still shows with blank text.
            JSONObject jsonObject = new JSONObject(config);
            JSONObject dialog_info = jsonObject.getJSONObject("dialog_info");
            String title = dialog_info.optString("title");
            String desc = dialog_info.optString("desc");
            String neg_btn = dialog_info.optString("neg_btn");
            String pos_btn = dialog_info.optString("pos_btn");

            ENAlertDialogBuilder builder = new ENAlertDialogBuilder(this);
            builder.setTitle(title).setMessage(desc).setNegativeButton(neg_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setPositiveButton(pos_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only WRITE_CALENDAR is checked, yet both calendar permissions are requested;
                    // when granted, the write runs later from onRequestPermissionsResult instead
                    // of here.
                    if (Evernote.getInstance().getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                        String[] perms = {Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR};
                        requestPermissions(perms, 0x2a);
                    } else {
                        addCalendarEvents();
                    }
                    // Logged on every positive click, whether or not permission had to be
                    // requested.
                    Tracker.trackEvent("2020_double_11_promotion", "click_home_promotion_subscribe_calendar",
                            "", null);
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                // Any dismissal, including Back, ends the activity.
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            }).create().show();
        } catch (JSONException e) {
            // Malformed config JSON gives no dialog; the activity just closes.
            e.printStackTrace();
            finish();
        }
    }

    private void addCalendarEvents() {
        // With no event config nothing is written and no toast shows, but the activity still
        // finishes.
        String calendar_config = ConfigManager.getInstance().getConfig("add_calendar_event", "");
        if (!TextUtils.isEmpty(calendar_config)) {
            try {
                JSONObject jsonObject = new JSONObject(calendar_config);
                JSONArray jsonArray = jsonObject.getJSONArray("calendar");
                // One toast per entry: with two entries where the second write fails, a success
                // toast is followed by a failure toast.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jb = (JSONObject) jsonArray.get(i);
                    String title = jb.optString("title");
                    String desc = jb.optString("desc");
                    // optLong yields 0 for a missing or non-numeric time.
                    long start_time = jb.optLong("start_time");
                    long end_time = jb.optLong("end_time");
                    String url = jb.optString("url");
                    // The URL is appended directly with no separator, so desc "Starts soon" and
                    // url "x" give "Starts soonx".
                    desc += "" + url;
                    boolean written = CalendarEventWriter.writeEvent(AddCalendarEventActivity.this, title, desc, start_time, end_time, DEFAULT_FLAGS);
                    ToastUtils.makeToast(written ? R.string.add_calendar_successful : R.string.add_calendar_failed, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils.makeToast(R.string.add_calendar_failed, Toast.LENGTH_LONG).show();
            }
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code is not compared, and only the first result is read, which belongs to
        // WRITE_CALENDAR as the first requested permission. On denial nothing is written and no
        // toast appears.
        if (permissions.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            addCalendarEvents();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String getScreenName() {
        return "AddCalendarActivity";
    }
}
