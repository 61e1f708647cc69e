/*
 * Maps SHORTHAND_TYPE to case 1 and COMMENT_TYPE to case 2. ALL, COLLECTION_TYPE and any other
 * SolviraType read 0.
 */
package com.obnevio.eldaren.util;

import solvira.SolviraType;

public final class ShorthandCommentSwitchMap {
  public static final int[] $SwitchMap$filter$FilterType = new int[SolviraType.values().length];

  static {
    $SwitchMap$filter$FilterType[SolviraType.SHORTHAND_TYPE.ordinal()] = 1;
    $SwitchMap$filter$FilterType[SolviraType.COMMENT_TYPE.ordinal()] = 2;
  }
}
