package com.obnevio.discoveryinxiang;

import com.obnevio.discoveryinxiang.viewmodel.RefreshType;

/**
 * Maps RefreshType ordinals to case numbers: EMPTY 1, REFRESH 2. All other constants map to
 * 0.
 */
public final class ViewStateSwitchMap {

    public static final int[] $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$RefreshType = new int[RefreshType.values().length];

    static {
        $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$RefreshType[RefreshType.EMPTY.ordinal()] = 1;
        $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$RefreshType[RefreshType.REFRESH.ordinal()] = 2;
    }
}
