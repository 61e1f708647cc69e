/*
 * Maps each app permission group to one or more platform permission strings, which are requested
 * together. PermissionManager uses each constant's ordinal as its request code, so reordering the
 * constants changes those codes.
 */
package com.evernote.android.permission;

import android.Manifest;

/**
 * A runtime permission group of the app, with the platform permissions it stands for.
 */
public enum Permission {
    CALENDAR(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR),
    CAMERA(Manifest.permission.CAMERA),
    CONTACTS(Manifest.permission.READ_CONTACTS),
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
    PHONE(Manifest.permission.READ_PHONE_STATE),
    SENSORS(Manifest.permission.BODY_SENSORS),
    SMS(Manifest.permission.READ_SMS),
    STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
    MICROPHONE(Manifest.permission.RECORD_AUDIO);

    private final String[] systemPermissions;

    Permission(String... systemPermissions) {
        this.systemPermissions = systemPermissions;
    }

    public String[] getSystemPermissions() {
        // Returns a copy, so callers cannot change the array a constant holds.
        return systemPermissions.clone();
    }
}
