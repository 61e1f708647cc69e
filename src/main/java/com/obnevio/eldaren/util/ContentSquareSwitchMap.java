/*
 * Numbers three SquareLayoutMode constants 1 to 3 by ordinal: CONTENT_SQUARE, SQUARE_CONTENT and
 * CONTENT_SQUARE_CONTENT. Any constant not listed reads 0.
 */
package com.obnevio.eldaren.util;

public final class ContentSquareSwitchMap {
  public static final int[] $SwitchMap$com$obnevio$eldaren$util$SquareLayoutMode = new int[SquareLayoutMode.values().length];

  static {
    $SwitchMap$com$obnevio$eldaren$util$SquareLayoutMode[SquareLayoutMode.CONTENT_SQUARE.ordinal()] = 1;
    $SwitchMap$com$obnevio$eldaren$util$SquareLayoutMode[SquareLayoutMode.SQUARE_CONTENT.ordinal()] = 2;
    $SwitchMap$com$obnevio$eldaren$util$SquareLayoutMode[SquareLayoutMode.CONTENT_SQUARE_CONTENT.ordinal()] = 3;
  }
}
