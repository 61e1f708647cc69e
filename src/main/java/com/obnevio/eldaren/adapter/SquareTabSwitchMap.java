package com.obnevio.eldaren.adapter;

import enums.SquareTab;

/**
 * SQUARE_FOLLOW is 1, SQUARE_FIND is 2 and any other tab is 0.
 */
public final class SquareTabSwitchMap {
    public static final int[] $SwitchMap$enums$SquareTab = new int[SquareTab.values().length];

    static {
        $SwitchMap$enums$SquareTab[SquareTab.SQUARE_FOLLOW.ordinal()] = 1;
        $SwitchMap$enums$SquareTab[SquareTab.SQUARE_FIND.ordinal()] = 2;
    }
}
