/*
 * Tables that map constants of several enums, plus indices from ActionCodes.ordinal, to case
 * numbers 1 to n. Each array is sized to the enum used in its new expression. The static block
 * fills them in one pass when the class first initializes, so an exception in any lookup there
 * leaves the whole class unusable. Several arrays hold identical content as separate instances.
 * Local variables for enum constants are reused, so later arrays of a kind are filled from the
 * same constants as the first. Any ordinal not written reads 0.
 */
package com.obnevio.library;

import com.evernote.android.permission.PermissionManager;

import codes.ActionCodes;
import attach.AttachAction;
import model.ImportResult;
import filter.FilterType;
import sort.SortField;
import app.library.SortOrder;

public final class OrdinalSwitchMaps {
    /**
     * Sized by SortOrder but indexed through ActionCodes.ordinal, so which slots get filled
     * depends on what that call returns.
     */
    public static final int[] $SwitchMap$sort$SortOrder = new int[SortOrder.values().length];
    public static final int[] $SwitchMap$sort$SortOrder$;
    /**
     * Each array's key type is the enum used in its new expression in the static block below.
     */
    public static final int[] $SwitchMap$material$MaterialTab;
    public static final int[] $SwitchMap$material$AddMaterialAction;
    public static final int[] $SwitchMap$com$evernote$android$permission$PermissionManager$Result;
    public static final int[] $SwitchMap$com$evernote$android$permission$PermissionManager$Result$;
    public static final int[] $SwitchMap$com$evernote$android$permission$PermissionManager$Result$$;
    public static final int[] $SwitchMap$com$evernote$android$permission$PermissionManager$Result$$$;
    public static final int[] $SwitchMap$material$MaterialOperationResult;
    public static final int[] $SwitchMap$material$MaterialTab$;
    public static final int[] $SwitchMap$sort$SortOrder$$;
    public static final int[] $SwitchMap$sort$SortField;
    public static final int[] $SwitchMap$sort$SortField$;

    static {
        // The index comes from ActionCodes.ordinal. A result outside 0 to
        // SortOrder.values().length - 1 makes class initialization fail. If both calls return the
        // same index, the later write wins and that slot maps to 2.
        $SwitchMap$sort$SortOrder[ActionCodes.ordinal(1)] = 1;
        $SwitchMap$sort$SortOrder[ActionCodes.ordinal(2)] = 2;
        // A second, separate array with the same two entries. ActionCodes.ordinal is called again
        // for each index rather than reusing the earlier results.
        $SwitchMap$sort$SortOrder$ = new int[SortOrder.values().length];
        $SwitchMap$sort$SortOrder$[ActionCodes.ordinal(1)] = 1;
        $SwitchMap$sort$SortOrder$[ActionCodes.ordinal(2)] = 2;
        // TAB_ALL is not written here, so it reads 0, while the five listed tabs read 1 to 5.
        $SwitchMap$material$MaterialTab = new int[FilterType.values().length];
        FilterType picture = FilterType.TAB_PICTURE;
        $SwitchMap$material$MaterialTab[picture.ordinal()] = 1;
        FilterType files = FilterType.TAB_FILES;
        $SwitchMap$material$MaterialTab[files.ordinal()] = 2;
        FilterType audio = FilterType.TAB_AUDIO;
        $SwitchMap$material$MaterialTab[audio.ordinal()] = 3;
        FilterType video = FilterType.TAB_VIDEO;
        $SwitchMap$material$MaterialTab[video.ordinal()] = 4;
        FilterType other = FilterType.TAB_OTHER;
        $SwitchMap$material$MaterialTab[other.ordinal()] = 5;
        // The six AttachAction constants map to 1 through 6 in the order written.
        $SwitchMap$material$AddMaterialAction = new int[AttachAction.values().length];
        $SwitchMap$material$AddMaterialAction[AttachAction.IMPORT_WECHAT.ordinal()] = 1;
        $SwitchMap$material$AddMaterialAction[AttachAction.TAKE_PHOTO.ordinal()] = 2;
        $SwitchMap$material$AddMaterialAction[AttachAction.TAKE_VIDEO.ordinal()] = 3;
        $SwitchMap$material$AddMaterialAction[AttachAction.ATTACH_PHOTO.ordinal()] = 4;
        $SwitchMap$material$AddMaterialAction[AttachAction.RECORD_AUDIO.ordinal()] = 5;
        $SwitchMap$material$AddMaterialAction[AttachAction.ATTACH_FILE.ordinal()] = 6;
        // Four arrays keyed by PermissionState, each mapping GRANTED, EXPLAIN and DENIED to 1, 2
        // and 3. They are distinct objects, so writing to one leaves the others unchanged.
        $SwitchMap$com$evernote$android$permission$PermissionManager$Result = new int[PermissionManager.PermissionState.values().length];
        PermissionManager.PermissionState granted = PermissionManager.PermissionState.GRANTED;
        $SwitchMap$com$evernote$android$permission$PermissionManager$Result[granted.ordinal()] = 1;
        PermissionManager.PermissionState explain = PermissionManager.PermissionState.EXPLAIN;
        $SwitchMap$com$evernote$android$permission$PermissionManager$Result[explain.ordinal()] = 2;
        PermissionManager.PermissionState denied = PermissionManager.PermissionState.DENIED;
        $SwitchMap$com$evernote$android$permission$PermissionManager$Result[denied.ordinal()] = 3;
        $SwitchMap$com$evernote$android$permission$PermissionManager$Result$ = new int[PermissionManager.PermissionState.values().length];
        $SwitchMap$com$evernote$android$permission$PermissionManager$Result$[granted.ordinal()] = 1;
        $SwitchMap$com$evernote$android$permission$PermissionManager$Result$[explain.ordinal()] = 2;
        $SwitchMap$com$evernote$android$permission$PermissionManager$Result$[denied.ordinal()] = 3;
        $SwitchMap$com$evernote$android$permission$PermissionManager$Result$$ = new int[PermissionManager.PermissionState.values().length];
        $SwitchMap$com$evernote$android$permission$PermissionManager$Result$$[granted.ordinal()] = 1;
        $SwitchMap$com$evernote$android$permission$PermissionManager$Result$$[explain.ordinal()] = 2;
        $SwitchMap$com$evernote$android$permission$PermissionManager$Result$$[denied.ordinal()] = 3;
        $SwitchMap$com$evernote$android$permission$PermissionManager$Result$$$ = new int[PermissionManager.PermissionState.values().length];
        $SwitchMap$com$evernote$android$permission$PermissionManager$Result$$$[granted.ordinal()] = 1;
        $SwitchMap$com$evernote$android$permission$PermissionManager$Result$$$[explain.ordinal()] = 2;
        $SwitchMap$com$evernote$android$permission$PermissionManager$Result$$$[denied.ordinal()] = 3;
        // Keyed by ImportResult: SUCCESS reads 1, MATERIAL_NOT_EXISTS 2 and
        // LOCK_ACQUISITION_FAILURE 3, and any other constant reads 0.
        $SwitchMap$material$MaterialOperationResult = new int[ImportResult.values().length];
        $SwitchMap$material$MaterialOperationResult[ImportResult.SUCCESS.ordinal()] = 1;
        $SwitchMap$material$MaterialOperationResult[ImportResult.MATERIAL_NOT_EXISTS.ordinal()] = 2;
        $SwitchMap$material$MaterialOperationResult[ImportResult.LOCK_ACQUISITION_FAILURE.ordinal()] = 3;
        // This array puts TAB_ALL first and shifts each other tab up by one, so TAB_PICTURE reads
        // 1 in the earlier tab array but 2 here.
        $SwitchMap$material$MaterialTab$ = new int[FilterType.values().length];
        $SwitchMap$material$MaterialTab$[FilterType.TAB_ALL.ordinal()] = 1;
        $SwitchMap$material$MaterialTab$[picture.ordinal()] = 2;
        $SwitchMap$material$MaterialTab$[files.ordinal()] = 3;
        $SwitchMap$material$MaterialTab$[audio.ordinal()] = 4;
        $SwitchMap$material$MaterialTab$[video.ordinal()] = 5;
        $SwitchMap$material$MaterialTab$[other.ordinal()] = 6;
        // Third SortOrder array, filled the same way as the first two.
        $SwitchMap$sort$SortOrder$$ = new int[SortOrder.values().length];
        $SwitchMap$sort$SortOrder$$[ActionCodes.ordinal(1)] = 1;
        $SwitchMap$sort$SortOrder$$[ActionCodes.ordinal(2)] = 2;
        // Two SortField arrays with identical content: TITLE reads 1, SIZE 2 and DATE_CREATED 3.
        $SwitchMap$sort$SortField = new int[SortField.values().length];
        SortField title = SortField.TITLE;
        $SwitchMap$sort$SortField[title.ordinal()] = 1;
        SortField size = SortField.SIZE;
        $SwitchMap$sort$SortField[size.ordinal()] = 2;
        SortField dateCreated = SortField.DATE_CREATED;
        $SwitchMap$sort$SortField[dateCreated.ordinal()] = 3;
        $SwitchMap$sort$SortField$ = new int[SortField.values().length];
        $SwitchMap$sort$SortField$[title.ordinal()] = 1;
        $SwitchMap$sort$SortField$[size.ordinal()] = 2;
        $SwitchMap$sort$SortField$[dateCreated.ordinal()] = 3;
    }
}
