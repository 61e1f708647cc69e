/*
 * Single table keyed by PermissionState ordinal that maps GRANTED to 1, EXPLAIN to 2 and DENIED to
 * 3, with any other constant reading 0. It is a separate array from the matching ones in
 * OrdinalSwitchMaps.
 */
package com.obnevio.library;

import com.evernote.android.permission.PermissionManager;

public final class PermissionSwitchMap {
    public static final int[] $SwitchMap$com$evernote$android$permission$PermissionManager$Result = new int[PermissionManager.PermissionState.values().length];

    static {
        $SwitchMap$com$evernote$android$permission$PermissionManager$Result[PermissionManager.PermissionState.GRANTED.ordinal()] = 1;
        $SwitchMap$com$evernote$android$permission$PermissionManager$Result[PermissionManager.PermissionState.EXPLAIN.ordinal()] = 2;
        $SwitchMap$com$evernote$android$permission$PermissionManager$Result[PermissionManager.PermissionState.DENIED.ordinal()] = 3;
    }
}
