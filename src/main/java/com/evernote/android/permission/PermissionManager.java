/*
 * Keeps one shared instance that checks grants against the application context. It asks for
 * permissions on a given activity or on the one last resumed, and turns the result arrays back
 * into a PermissionState. init must run first: it stores the context and registers lifecycle
 * callbacks that track the front activity. Before init, hasPermission returns false and requests
 * without an activity do nothing. Each step is reported to an optional tracker.
 */
package com.evernote.android.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Checks and requests the app's runtime permissions and reports each outcome to a listener. The
 * request code of a permission is its ordinal. Requests without an activity go to the activity in
 * front, which init keeps track of.
 */
public final class PermissionManager {

    public enum PermissionState {
        GRANTED,
        DENIED,
        /** Denied with "don't ask again": only the app settings can grant it now. */
        DENIED_FOREVER,
        /** The user should see why the app needs the permission before it is asked again. */
        EXPLAIN
    }

    public interface StateListener {
        void onAskForPermission(Permission permission);

        void onPermissionStateChange(Permission permission, PermissionState state);
    }

    private static final PermissionManager INSTANCE = new PermissionManager();

    @Nullable
    private Context context;
    @Nullable
    private StateListener tracker;
    /**
     * Held weakly so a finished activity can still be collected even if no destroy callback clears
     * it; empty until the first resume after init.
     */
    private WeakReference<Activity> frontActivity = new WeakReference<>(null);

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public static PermissionManager get() {
        return INSTANCE;
    }

    public static void init(Application application) {
        INSTANCE.context = application.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // The last resumed activity counts as the front one; pausing does not clear it, so
                // it can point at a paused activity.
                INSTANCE.frontActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // Cleared only when the destroyed activity is the tracked one; destroying any
                // other activity leaves the reference alone.
                if (INSTANCE.frontActivity.get() == activity) {
                    INSTANCE.frontActivity = new WeakReference<>(null);
                }
            }
        });
    }

    public void setTracker(@Nullable StateListener tracker) {
        this.tracker = tracker;
    }

    public boolean hasPermission(Permission permission) {
        Context appContext = context;
        if (appContext == null) {
            return false;
        }
        // Grants only when every platform permission of the group is granted: LOCATION needs both
        // fine and coarse, and one missing gives false.
        for (String name : permission.getSystemPermissions()) {
            if (ContextCompat.checkSelfPermission(appContext, name) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermission(Permission permission) {
        // With no activity resumed since init, or after that activity was destroyed, the request
        // is dropped and nothing is reported.
        Activity activity = frontActivity.get();
        if (activity != null) {
            requestPermission(permission, activity);
        }
    }

    public void requestPermission(Permission permission, Activity activity) {
        if (tracker != null) {
            tracker.onAskForPermission(permission);
            // EXPLAIN is reported at most once per request, as soon as any platform permission
            // needs a rationale; the request itself is still sent.
            for (String name : permission.getSystemPermissions()) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, name)) {
                    tracker.onPermissionStateChange(permission, PermissionState.EXPLAIN);
                    break;
                }
            }
        }
        // The ordinal is the request code that onRequestPermissionsResult maps back. A null
        // tracker skips only the reports, not the request.
        ActivityCompat.requestPermissions(activity, permission.getSystemPermissions(), permission.ordinal());
    }

    /**
     * Reads the outcome of a request for the permission from the result arrays; only the platform
     * permissions of this permission count. Reports the outcome to the tracker.
     */
    public PermissionState getResult(Permission permission, String[] permissions, int[] grantResults) {
        PermissionState state = PermissionState.GRANTED;
        boolean any = false;
        // Walks both arrays up to the shorter length and skips entries of other groups; the first
        // denied entry decides the state and ends the loop.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (!Arrays.asList(permission.getSystemPermissions()).contains(permissions[i])) {
                continue;
            }
            any = true;
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Activity activity = frontActivity.get();
                // A denial with no rationale to show is read as "don't ask again". With no front
                // activity that can't be told, so plain DENIED is used.
                state = activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])
                        ? PermissionState.DENIED_FOREVER : PermissionState.DENIED;
                break;
            }
        }
        // When the arrays held none of this group's permissions, such as the empty arrays of a
        // cancelled request, the current grant decides instead.
        if (!any) {
            state = hasPermission(permission) ? PermissionState.GRANTED : PermissionState.DENIED;
        }
        if (tracker != null) {
            tracker.onPermissionStateChange(permission, state);
        }
        return state;
    }

    /**
     * Reports the outcome of a request made by requestPermission, found by its request code.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Permission[] all = Permission.values();
        // Codes outside the range of constants, such as those of requests made elsewhere, are
        // ignored with no report.
        if (requestCode >= 0 && requestCode < all.length) {
            getResult(all[requestCode], permissions, grantResults);
        }
    }
}
