/*
 * Gives each DownloadState ordinal a case number: DOWNLOADING 1, COMPLETE 2, ERROR 3. Any other
 * state keeps the array default 0 and matches no case.
 */
package com.obnevio.eldaren.activity;

import eldaren.model.DownloadState;

public final class DownloadStateSwitchMap {
    public static final int[] $SwitchMap$enums$DownloadState = new int[DownloadState.values().length];

    static {
        $SwitchMap$enums$DownloadState[DownloadState.DOWNLOADING.ordinal()] = 1;
        $SwitchMap$enums$DownloadState[DownloadState.COMPLETE.ordinal()] = 2;
        $SwitchMap$enums$DownloadState[DownloadState.ERROR.ordinal()] = 3;
    }
}
