package com.obnevio.eldaren.tab;

public final class TabSwitchMap {
  /**
   * Home, star and label tabs map to 1 to 3. Any other CollectionTab reads 0.
   */
  public static final int[] $SwitchMap$com$obnevio$eldaren$tab$TabType = new int[CollectionTab.values().length];

  static {
    $SwitchMap$com$obnevio$eldaren$tab$TabType[CollectionTab.TAB_HOME.ordinal()] = 1;
    $SwitchMap$com$obnevio$eldaren$tab$TabType[CollectionTab.TAB_STAR.ordinal()] = 2;
    $SwitchMap$com$obnevio$eldaren$tab$TabType[CollectionTab.TAB_LABEL.ordinal()] = 3;
  }
}
