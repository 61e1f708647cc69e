package com.obnevio.eldaren.activity;

import com.obnevio.eldaren.tab.CollectionTab;

/**
 * TAB_HOME maps to 1 and TAB_LABEL to 2. Any other CollectionTab reads 0.
 */
public final class TabSwitchMap {
    public static final int[] $SwitchMap$com$obnevio$eldaren$tab$CollectionTab = new int[CollectionTab.values().length];

    static {
        $SwitchMap$com$obnevio$eldaren$tab$CollectionTab[CollectionTab.TAB_HOME.ordinal()] = 1;
        $SwitchMap$com$obnevio$eldaren$tab$CollectionTab[CollectionTab.TAB_LABEL.ordinal()] = 2;
    }
}
