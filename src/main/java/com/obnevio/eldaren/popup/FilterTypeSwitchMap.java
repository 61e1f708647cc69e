package com.obnevio.eldaren.popup;

import filter.FilterType;

public final class FilterTypeSwitchMap {
  /**
   * All four filter types handled here get labels 1 to 4. Any other FilterType reads 0 and falls
   * to the default branch.
   */
  public static final int[] $SwitchMap$filter$FilterType = new int[FilterType.values().length];

  static {
    $SwitchMap$filter$FilterType[FilterType.ALL.ordinal()] = 1;
    $SwitchMap$filter$FilterType[FilterType.COLLECTION_TYPE.ordinal()] = 2;
    $SwitchMap$filter$FilterType[FilterType.COMMENT_TYPE.ordinal()] = 3;
    $SwitchMap$filter$FilterType[FilterType.SHORTHAND_TYPE.ordinal()] = 4;
  }
}
