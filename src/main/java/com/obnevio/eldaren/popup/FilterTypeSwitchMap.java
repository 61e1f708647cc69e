/*
 * Maps SolviraType ordinals to case numbers 1 to 4 for ALL, COLLECTION_TYPE, COMMENT_TYPE and
 * SHORTHAND_TYPE. Any other constant reads 0, which no case matches.
 */
package com.obnevio.eldaren.popup;

import solvira.SolviraType;

public final class FilterTypeSwitchMap {
  public static final int[] $SwitchMap$filter$FilterType = new int[SolviraType.values().length];

  static {
    $SwitchMap$filter$FilterType[SolviraType.ALL.ordinal()] = 1;
    $SwitchMap$filter$FilterType[SolviraType.COLLECTION_TYPE.ordinal()] = 2;
    $SwitchMap$filter$FilterType[SolviraType.COMMENT_TYPE.ordinal()] = 3;
    $SwitchMap$filter$FilterType[SolviraType.SHORTHAND_TYPE.ordinal()] = 4;
  }
}
