package com.obnevio.eldaren.activity;

import enums.ListType;

/**
 * Indexed by ListType ordinal. The four filter types map to 1–4 and every other type reads 0.
 */
public final class ListFilterSwitchMap {
    public static final int[] $SwitchMap$enums$ListType = new int[ListType.values().length];

    static {
        $SwitchMap$enums$ListType[ListType.TYPE_UN_READ.ordinal()] = 1;
        $SwitchMap$enums$ListType[ListType.TYPE_RECENTLY.ordinal()] = 2;
        $SwitchMap$enums$ListType[ListType.TYPE_AGAIN.ordinal()] = 3;
        $SwitchMap$enums$ListType[ListType.TYPE_TAGGING.ordinal()] = 4;
    }
}
