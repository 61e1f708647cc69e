package com.obnevio.eldaren.util;

import com.obnevio.eldaren.popup.WidgetSettingChooseOption;

public final class CollectionRangeSwitchMap {
  /**
   * Only the all and week ranges get labels. Any other WidgetSettingChooseOption reads 0 and takes the
   * default branch.
   */
  public static final int[] $SwitchMap$com$obnevio$eldaren$popup$CollectionRange = new int[WidgetSettingChooseOption.values().length];

  static {
    $SwitchMap$com$obnevio$eldaren$popup$CollectionRange[WidgetSettingChooseOption.COLLECTION_ALL.ordinal()] = 1;
    $SwitchMap$com$obnevio$eldaren$popup$CollectionRange[WidgetSettingChooseOption.COLLECTION_WEEK.ordinal()] = 2;
  }
}
