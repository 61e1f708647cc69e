package com.obnevio.discoveryinxiang;

import com.obnevio.discoveryinxiang.viewmodel.RequestState;

/**
 * Lookup tables that map each RequestState ordinal to a case number: PROCESSING 1, SUCCESS 2,
 * FAILURE 3. Any constant not listed keeps 0 and falls to the default branch.
 */
public final class EnumSwitchMaps {

    public static final int[] $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$RequestState = new int[RequestState.values().length];

    /**
     * Second table with the same contents, filled in the static block below.
     */
    public static final int[] $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$RequestState$;

    static {
        RequestState processing = RequestState.PROCESSING;
        $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$RequestState[processing.ordinal()] = 1;
        RequestState success = RequestState.SUCCESS;
        $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$RequestState[success.ordinal()] = 2;
        RequestState failure = RequestState.FAILURE;
        $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$RequestState[failure.ordinal()] = 3;
        // Both tables are sized from values().length, so adding a constant needs no resize here.
        $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$RequestState$ = new int[RequestState.values().length];
        $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$RequestState$[processing.ordinal()] = 1;
        $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$RequestState$[success.ordinal()] = 2;
        $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$RequestState$[failure.ordinal()] = 3;
    }
}
