package com.evernote.client;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * How an account uses the app: the start times of its sessions (app starts), kept in the
 * account's preferences for the last 90 days.
 */
public final class ActivityStats {
    private static final String KEY_SESSIONS = "activity_session_times";
    private static final long KEEP_MILLIS = TimeUnit.DAYS.toMillis(90);

    private final AbstractAccount account;

    private ActivityStats(AbstractAccount account) {
        this.account = account;
    }

    @NonNull
    public static ActivityStats of(@NonNull AbstractAccount account) {
        return new ActivityStats(account);
    }

    /** Records a session starting now. */
    public synchronized void recordSession() {
        SharedPreferences prefs = account.getAccountInfo().getPrefs();
        if (prefs == null) {
            return;
        }
        StringBuilder kept = new StringBuilder();
        for (long time : sessionsSince(System.currentTimeMillis() - KEEP_MILLIS)) {
            kept.append(time).append(',');
        }
        kept.append(System.currentTimeMillis());
        prefs.edit().putString(KEY_SESSIONS, kept.toString()).apply();
    }

    /** On how many calendar days of the last `days` days a session started. */
    public int getNumDaysActive(int days) {
        Set<String> dates = new HashSet<>();
        Calendar calendar = Calendar.getInstance();
        for (long time : sessionsSince(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days))) {
            calendar.setTimeInMillis(time);
            dates.add(calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.DAY_OF_YEAR));
        }
        return dates.size();
    }

    /** How many sessions started in the last `days` days. */
    public int getNumSessions(int days) {
        return sessionsSince(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)).size();
    }

    /** The hour of the day (0-23) in which most sessions started; -1 with no sessions. */
    public int getActiveTimeOfDay() {
        return mostCommon(Calendar.HOUR_OF_DAY, 24);
    }

    /** The day of the week (Calendar.SUNDAY..SATURDAY) on which most sessions started; -1 with no sessions. */
    public int getMostActiveDayOfWeek() {
        return mostCommon(Calendar.DAY_OF_WEEK, 8);
    }

    private int mostCommon(int field, int size) {
        int[] counts = new int[size];
        Calendar calendar = Calendar.getInstance();
        for (long time : sessionsSince(0)) {
            calendar.setTimeInMillis(time);
            counts[calendar.get(field)]++;
        }
        int best = -1;
        for (int i = 0; i < size; i++) {
            if (counts[i] > 0 && (best < 0 || counts[i] > counts[best])) {
                best = i;
            }
        }
        return best;
    }

    private List<Long> sessionsSince(long since) {
        List<Long> result = new ArrayList<>();
        SharedPreferences prefs = account.getAccountInfo().getPrefs();
        String stored = prefs != null ? prefs.getString(KEY_SESSIONS, null) : null;
        if (!TextUtils.isEmpty(stored)) {
            for (String part : stored.split(",")) {
                long time = Long.parseLong(part);
                if (time >= since) {
                    result.add(time);
                }
            }
        }
        return result;
    }
}
