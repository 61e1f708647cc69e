package com.obnevio.eldaren.activity;

import com.obnevio.eldaren.tab.TabType;

/**
 * TAB_HOME maps to 1 and TAB_LABEL to 2. Any other TabType reads 0.
 */
public final class TabSwitchMap {
    public static final int[] $SwitchMap$com$obnevio$eldaren$tab$TabType = new int[TabType.values().length];

    static {
        $SwitchMap$com$obnevio$eldaren$tab$TabType[TabType.TAB_HOME.ordinal()] = 1;
        $SwitchMap$com$obnevio$eldaren$tab$TabType[TabType.TAB_LABEL.ordinal()] = 2;
    }
}
