package com.obnevio.eldaren.util;

public final class ContentSquareSwitchMap {
  /**
   * The three arrangements map to 1 to 3 in case order. An arrangement left out reads 0 and
   * matches no case.
   */
  public static final int[] $SwitchMap$com$obnevio$eldaren$util$ContentSquareArrangement = new int[ContentSquareArrangement.values().length];

  static {
    $SwitchMap$com$obnevio$eldaren$util$ContentSquareArrangement[ContentSquareArrangement.CONTENT_SQUARE.ordinal()] = 1;
    $SwitchMap$com$obnevio$eldaren$util$ContentSquareArrangement[ContentSquareArrangement.SQUARE_CONTENT.ordinal()] = 2;
    $SwitchMap$com$obnevio$eldaren$util$ContentSquareArrangement[ContentSquareArrangement.CONTENT_SQUARE_CONTENT.ordinal()] = 3;
  }
}
