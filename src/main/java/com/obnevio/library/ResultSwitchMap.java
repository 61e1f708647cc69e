/*
 * Table keyed by ImportResult ordinal that maps SUCCESS to 1 and MATERIAL_EXISTS to 2; every other
 * constant reads 0.
 */
package com.obnevio.library;

import model.ImportResult;

public final class ResultSwitchMap {
    public static final int[] $SwitchMap$material$MaterialOperationResult = new int[ImportResult.values().length];

    static {
        $SwitchMap$material$MaterialOperationResult[ImportResult.SUCCESS.ordinal()] = 1;
        $SwitchMap$material$MaterialOperationResult[ImportResult.MATERIAL_EXISTS.ordinal()] = 2;
    }
}
