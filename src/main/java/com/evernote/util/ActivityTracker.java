package com.evernote.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.ui.BetterFragmentActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import logging.TaggedLogger;

/**
 * Static registry of live activities, keyed by each activity's runtime class. Every method that
 * touches the map or set is synchronized on the class.
 */
public class ActivityTracker {
    protected static final TaggedLogger LOG = TaggedLogger.forClass(ActivityTracker.class);
    private static final Map<Class, Set<Activity>> activitiesByClass = new HashMap<>();
    private static final AtomicInteger ACTIVITY_COUNTER = new AtomicInteger(1); // fast, thread-safe counter
    private static final Set<Activity> allActivities = new HashSet<>();


    // making sure people don't try to instantiate an instance.
    private ActivityTracker() {
    }

    /**
     * Returns a read-only view of the live set, so later adds and removes show through it. An
     * unseen class gets an empty set registered as a side effect.
     */
    public static synchronized Set<Activity> getActivities(Class<? extends Activity> activityClass) {
        return Collections.unmodifiableSet(getOrCreateActivities(activityClass));
    }

    /**
     * Entries are never removed from the map, so a class keeps its (possibly empty) set after its
     * last activity is removed.
     */
    private static synchronized Set<Activity> getOrCreateActivities(Class<? extends Activity> activityClass) {
        Set<Activity> activitySet;
        if (!activitiesByClass.containsKey(activityClass)) {
            activitySet = new HashSet<>();
            activitiesByClass.put(activityClass, activitySet);
        } else {
            activitySet = activitiesByClass.get(activityClass);
        }
        return activitySet;
    }

    public static synchronized Set<Activity> getAllActivities() {
        return Collections.unmodifiableSet(allActivities);
    }

    /**
     * Prefers the analytics name of a BetterFragmentActivity. A null activity yields the literal
     * "null" rather than throwing.
     */
    public static String getActivityName(Activity a) {
        if (a instanceof BetterFragmentActivity)
            return ((BetterFragmentActivity) a).getGAName();
        else if (a != null)
            return a.getLocalClassName();
        else
            return "null";
    }

    /**
     * isInMultiWindowMode exists only from API 24, so callers must check the SDK level first.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static boolean isInMultiWindow(Activity activity) {
        return activity.isInMultiWindowMode();
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Clip reveal starts at the view's top-left corner and grows to its full width and height.
     * Requires API 23.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Nullable
    public static Bundle makeRevealBundle(@Nullable View view) {
        ActivityOptions activityOptions =
                ActivityOptions.makeClipRevealAnimation(view, 0, 0, view.getWidth(), view.getHeight());
        return activityOptions.toBundle();
    }

    // adds the activity to the map or creates a new entry for the activity class if this is the first activity
    public static synchronized void addActivity(Activity activity) {
        // Keyed by getClass(), so a subclass instance is listed only under its own class, not its
        // parent's.
        getOrCreateActivities(activity.getClass()).add(activity);
        allActivities.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        // Removing an activity that was never added is harmless, but it still creates an empty
        // entry for its class.
        getOrCreateActivities(activity.getClass()).remove(activity);
        allActivities.remove(activity);
    }

    /**
     * Wraps the PackageManager.queryIntentActivities() function in that it does some post-processing
     * that REALLY. DOUBLE. CHECKS. that activities of other packages being returned as resolved intents are
     * exported and that this app holds the permission they require.
     *
     * @param intent the intent to query for
     * @return the filtered query result, the previous unfiltered query result in case of error, never null
     */
    @NonNull
    public static List<ResolveInfo> queryFilteredActivities(Intent intent) {
        // post-process the query result, falling back to the unfiltered result on any failure
        Context ctx = Evernote.getAppContext();
        final PackageManager pm = ctx.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        try {
            // Walks backwards so that removing index i doesn't shift the entries still to be
            // visited.
            for (int i = resolveInfos.size() - 1; i >= 0; --i) {
                final ResolveInfo resolveInfo = resolveInfos.get(i);
                // Entries without activityInfo are kept as they are.
                if (resolveInfo.activityInfo == null) {
                    continue;
                }
                final ApplicationInfo activityInfo = resolveInfo.activityInfo.applicationInfo;
                // Only activities of other packages are filtered; this app's own entries always
                // pass.
                if (activityInfo == null || activityInfo.packageName == null || !activityInfo.packageName
                        .equals(ctx.getPackageName())) {
                    if (!resolveInfo.activityInfo.exported) {
                        resolveInfos.remove(i);
                        continue;
                    }
                    String permission = resolveInfo.activityInfo.permission;
                    // An empty activity permission falls back to the permission declared on its
                    // application.
                    if (permission == null || permission.isEmpty()) {
                        permission = resolveInfo.activityInfo.applicationInfo.permission;
                    }
                    if (permission != null && !permission.isEmpty()
                            && pm.checkPermission(permission, ctx.getPackageName())
                            != PackageManager.PERMISSION_GRANTED) {
                        resolveInfos.remove(i);
                        continue;
                    }
                }
            }
        } catch (final Exception e) {
            LOG.errorWithThrowable("Failed to filter resolve infos -- falling back to non-filtered result", e);
            AppConfig.reportHandledException(new Exception(e));
            // Re-queries because the list may already be partly filtered when the exception was
            // thrown.
            resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        }
        return resolveInfos;
    }

    /**
     * Set Orientation base on Tablet device or not.
     *
     * @param activity the activity want to set up the orientation.
     */
    public static void applyOrientation(Activity activity) {
        // Finishing activities are left alone.
        if (activity.isFinishing()) {
            return;
        }
        if (TabletUtils.isTablet()) {
            // lock landscape
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // lock portrait
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Starts the given intent using the provided context, with a "Reveal" activity transition from the given view.
     *
     * @param ctx  context to use to start intent
     * @param i    intent to start
     * @param view view to trigger "Reveal" animation from, null will cause default animation
     */
    public static void startActivityWithTransition(final Context ctx, final Intent i, @Nullable final View view) {
        // Without a view there is no reveal origin, so the default transition is used.
        if (view != null) {
            ctx.startActivity(i, makeRevealBundle(view));
        } else {
            ctx.startActivity(i);
        }
    }
}
