package com.obnevio.eldaren.activity;

import eldaren.model.AiScreenType;

/**
 * Indexed by AiScreenType ordinal. The four filter types map to 1–4 and every other type reads 0.
 */
public final class ListFilterSwitchMap {
    public static final int[] $SwitchMap$eldaren$model$AiScreenType = new int[AiScreenType.values().length];

    static {
        $SwitchMap$eldaren$model$AiScreenType[AiScreenType.TYPE_UN_READ.ordinal()] = 1;
        $SwitchMap$eldaren$model$AiScreenType[AiScreenType.TYPE_RECENTLY.ordinal()] = 2;
        $SwitchMap$eldaren$model$AiScreenType[AiScreenType.TYPE_AGAIN.ordinal()] = 3;
        $SwitchMap$eldaren$model$AiScreenType[AiScreenType.TYPE_TAGGING.ordinal()] = 4;
    }
}
