package com.evernote.ui.note;

import codes.ActionCodes;

public final class ModeActionMap {
    // Maps each code's ordinal to its branch number in a switch.
    // The mode enum is unnamed here; its size is taken as the two codes mapped below.
    public static final int[] indexMap = new int[ActionCodes.values(2).length];

    static {
        // Every ordinal not set here stays 0.
        indexMap[ActionCodes.ordinal(1)] = 1;
        indexMap[ActionCodes.ordinal(2)] = 2;
    }
}
