/*
 * Tables keyed by SortField ordinals and by indices from ActionCodes.ordinal, filled once in the
 * static block. TITLE, SIZE and DATE_CREATED read 1, 2 and 3. Each SortOrder array sets the slots
 * at ActionCodes.ordinal(1) and ActionCodes.ordinal(2) to 1 and 2.
 */
package com.obnevio.library;

import codes.ActionCodes;
import sort.SortField;
import app.library.SortOrder;

public final class SortSwitchMap {
    /**
     * Sized by SortField; a SortField constant not listed below reads 0.
     */
    public static final int[] $SwitchMap$sort$SortField = new int[SortField.values().length];
    public static final int[] $SwitchMap$sort$SortOrder;
    public static final int[] $SwitchMap$sort$SortOrder$;
    public static final int[] $SwitchMap$sort$SortOrder$$;

    static {
        $SwitchMap$sort$SortField[SortField.TITLE.ordinal()] = 1;
        $SwitchMap$sort$SortField[SortField.SIZE.ordinal()] = 2;
        $SwitchMap$sort$SortField[SortField.DATE_CREATED.ordinal()] = 3;
        // Each SortOrder array is created just before it is filled, so it is never read while
        // still null inside this block.
        $SwitchMap$sort$SortOrder = new int[SortOrder.values().length];
        // Indices come from ActionCodes.ordinal and must lie below SortOrder.values().length, or
        // class initialization fails. The three SortOrder arrays are separate and hold the same
        // content.
        $SwitchMap$sort$SortOrder[ActionCodes.ordinal(1)] = 1;
        $SwitchMap$sort$SortOrder[ActionCodes.ordinal(2)] = 2;
        $SwitchMap$sort$SortOrder$ = new int[SortOrder.values().length];
        $SwitchMap$sort$SortOrder$[ActionCodes.ordinal(1)] = 1;
        $SwitchMap$sort$SortOrder$[ActionCodes.ordinal(2)] = 2;
        $SwitchMap$sort$SortOrder$$ = new int[SortOrder.values().length];
        $SwitchMap$sort$SortOrder$$[ActionCodes.ordinal(1)] = 1;
        $SwitchMap$sort$SortOrder$$[ActionCodes.ordinal(2)] = 2;
    }
}
