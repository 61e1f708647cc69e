package com.obnevio.discoveryinxiang;

import com.obnevio.discoveryinxiang.viewmodel.ListRefreshState;

/**
 * Maps ListRefreshState ordinals to case numbers: EMPTY 1, REFRESH 2. All other constants map to
 * 0.
 */
public final class ViewStateSwitchMap {

    public static final int[] $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$ListRefreshState = new int[ListRefreshState.values().length];

    static {
        $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$ListRefreshState[ListRefreshState.EMPTY.ordinal()] = 1;
        $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$ListRefreshState[ListRefreshState.REFRESH.ordinal()] = 2;
    }
}
