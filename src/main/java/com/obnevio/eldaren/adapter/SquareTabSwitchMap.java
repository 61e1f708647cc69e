/*
 * Maps SquareType ordinals to switch cases: SQUARE_FOLLOW reads 1, SQUARE_FIND reads 2, and any
 * other value reads 0.
 */
package com.obnevio.eldaren.adapter;

import eldaren.model.SquareType;

public final class SquareTabSwitchMap {
    public static final int[] $SwitchMap$eldaren$model$SquareType = new int[SquareType.values().length];

    static {
        $SwitchMap$eldaren$model$SquareType[SquareType.SQUARE_FOLLOW.ordinal()] = 1;
        $SwitchMap$eldaren$model$SquareType[SquareType.SQUARE_FIND.ordinal()] = 2;
    }
}
