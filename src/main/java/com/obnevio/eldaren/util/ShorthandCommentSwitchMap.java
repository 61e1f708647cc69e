package com.obnevio.eldaren.util;

import filter.FilterType;

public final class ShorthandCommentSwitchMap {
  /**
   * Only the shorthand and comment filters are handled here. ALL and any other FilterType read 0.
   */
  public static final int[] $SwitchMap$filter$FilterType = new int[FilterType.values().length];

  static {
    $SwitchMap$filter$FilterType[FilterType.SHORTHAND_TYPE.ordinal()] = 1;
    $SwitchMap$filter$FilterType[FilterType.COMMENT_TYPE.ordinal()] = 2;
  }
}
