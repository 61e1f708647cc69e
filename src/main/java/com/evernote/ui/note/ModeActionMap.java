package com.evernote.ui.note;

import enums.ActionCodeOrdinals;

public final class ModeActionMap {
    // Maps each code's ordinal to its branch number in a switch.
    public static final int[] indexMap = new int[ActionCodes.values().length];

    static {
        // Every ordinal not set here stays 0.
        indexMap[ActionCodeOrdinals.ordinal(1)] = 1;
        indexMap[ActionCodeOrdinals.ordinal(2)] = 2;
    }
}
