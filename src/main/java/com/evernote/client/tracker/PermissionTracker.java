/*
 * Turns permission state changes reported through PermissionManager's listener interface into
 * analytics events. Each known permission maps to a category string, and each of three states
 * (denied, granted, explained) maps to its own action under one shared event group. A request to
 * ask for a permission records nothing.
 */
package com.evernote.client.tracker;

import android.text.TextUtils;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;

/**
 * Track user's choices.
 *
 */
public class PermissionTracker implements PermissionManager.StateListener {

    /**
     * Only fetches the PermissionManager singleton. It keeps no reference and does not register
     * this listener here.
     */
    public PermissionTracker() {
        PermissionManager.getInstance();
    }

    @Override
    public void onAskForPermission(final Permission permission) {
    }

    @Override
    public void onPermissionStateChange(Permission permission, PermissionManager.PermissionState state) {
        // Stays null for any permission not listed below. The isEmpty check then skips tracking.
        // For example, a CAMERA denial is sent as "permission_denied" with category
        // "permissions_camera".
        String category = null;

        switch (permission) {
            case CALENDAR:
                category = "permissions_calendar";
                break;

            case CAMERA:
                category = "permissions_camera";
                break;

            case CONTACTS:
                category = "permissions_contacts";
                break;

            case LOCATION:
                category = "permissions_location";
                break;

            case PHONE:
                category = "permissions_phone_state";
                break;

            case SENSORS:
                category = "permissions_sensors";
                break;

            case SMS:
                category = "permissions_sms";
                break;

            case STORAGE:
                category = "permissions_storage";
                break;

            case MICROPHONE:
                category = "permissions_voice";
                break;
        }

        // States other than DENIED, GRANTED and EXPLAIN match no case and send no event.
        if (!TextUtils.isEmpty(category)) {
            switch (state) {
                case DENIED:
                    Tracker.trackEvent("internal_android_permissions", "permission_denied", category);
                    break;

                case GRANTED:
                    Tracker.trackEvent("internal_android_permissions", "permission_granted", category);
                    break;

                case EXPLAIN:
                    Tracker.trackEvent("internal_android_permissions", "permission_explained", category);
                    break;
            }
        }
    }
}
