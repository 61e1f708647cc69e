package com.obnevio.eldaren.util;

import com.obnevio.eldaren.popup.CollectionRange;

public final class CollectionRangeSwitchMap {
  /**
   * Only the all and week ranges get labels. Any other CollectionRange reads 0 and takes the
   * default branch.
   */
  public static final int[] $SwitchMap$com$obnevio$eldaren$popup$CollectionRange = new int[CollectionRange.values().length];

  static {
    $SwitchMap$com$obnevio$eldaren$popup$CollectionRange[CollectionRange.COLLECTION_ALL.ordinal()] = 1;
    $SwitchMap$com$obnevio$eldaren$popup$CollectionRange[CollectionRange.COLLECTION_WEEK.ordinal()] = 2;
  }
}
