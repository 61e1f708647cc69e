/*
 * Builds two identical ordinal-to-case tables for LoadStatus during class initialization, so a
 * switch can turn a constant into a case number by indexing with its ordinal.
 */
package com.obnevio.discoveryinxiang;

import com.obnevio.discoveryinxiang.viewmodel.LoadStatus;

/**
 * Lookup tables that map each LoadStatus ordinal to a case number: PROCESSING 1, SUCCESS 2,
 * FAILURE 3. Any constant not listed keeps 0 and falls to the default branch.
 */
public final class EnumSwitchMaps {

    public static final int[] $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$LoadStatus = new int[LoadStatus.values().length];

    /**
     * Blank final filled by the static block with the same values as the first table; the two are
     * separate arrays, so writing into one leaves the other unchanged.
     */
    public static final int[] $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$LoadStatus$;

    static {
        // Locals hold the constants so both tables use the same three ordinals; each array is
        // sized from values(), so every constant has a slot.
        LoadStatus processing = LoadStatus.PROCESSING;
        $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$LoadStatus[processing.ordinal()] = 1;
        LoadStatus success = LoadStatus.SUCCESS;
        $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$LoadStatus[success.ordinal()] = 2;
        LoadStatus failure = LoadStatus.FAILURE;
        $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$LoadStatus[failure.ordinal()] = 3;
        $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$LoadStatus$ = new int[LoadStatus.values().length];
        $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$LoadStatus$[processing.ordinal()] = 1;
        $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$LoadStatus$[success.ordinal()] = 2;
        $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$LoadStatus$[failure.ordinal()] = 3;
    }
}
