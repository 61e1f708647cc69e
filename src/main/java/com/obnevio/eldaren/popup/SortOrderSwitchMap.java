/*
 * Maps SORT_NEW2OLD to case 1 and SORT_OLD2NEW to case 2 by ordinal. Any other SortOrder reads 0.
 */
package com.obnevio.eldaren.popup;

import eldaren.model.SortOrder;

public final class SortOrderSwitchMap {
  public static final int[] $SwitchMap$sort$SortOrder = new int[SortOrder.values().length];

  static {
    $SwitchMap$sort$SortOrder[SortOrder.SORT_NEW2OLD.ordinal()] = 1;
    $SwitchMap$sort$SortOrder[SortOrder.SORT_OLD2NEW.ordinal()] = 2;
  }
}
