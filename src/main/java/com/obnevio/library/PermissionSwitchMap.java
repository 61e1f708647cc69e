package com.obnevio.library;

import com.evernote.android.permission.PermissionManager;

public final class PermissionSwitchMap {
    /**
     * GRANTED, EXPLAIN and DENIED map to 1, 2 and 3, matching the Result arrays in
     * OrdinalSwitchMaps. Unlisted constants read 0.
     */
    public static final int[] $SwitchMap$com$evernote$android$permission$PermissionManager$Result = new int[PermissionManager.Result.values().length];

    static {
        $SwitchMap$com$evernote$android$permission$PermissionManager$Result[PermissionManager.Result.GRANTED.ordinal()] = 1;
        $SwitchMap$com$evernote$android$permission$PermissionManager$Result[PermissionManager.Result.EXPLAIN.ordinal()] = 2;
        $SwitchMap$com$evernote$android$permission$PermissionManager$Result[PermissionManager.Result.DENIED.ordinal()] = 3;
    }
}
