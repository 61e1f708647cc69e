/*
 * Builds two lookup tables from LayoutType ordinals to case numbers, so a switch can branch on a
 * layout type by integer. Both tables number the same two constants, in opposite orders.
 */
package com.obnevio.eldaren.mine.activity;

import com.obnevio.eldaren.mine.dialog.LayoutType;

public final class DialogLayoutSwitchMap {
  /**
   * Indexed by LayoutType ordinal. A constant that is never set reads 0, which matches no case
   * label.
   */
  public static final int[] $SwitchMap$com$obnevio$eldaren$mine$dialog$LayoutMode = new int[LayoutType.values().length];
  /**
   * Filled in the static block: STAGGERED_GRID reads 1 and LIST reads 2, the reverse of the first
   * table.
   */
  public static final int[] $SwitchMap$com$obnevio$eldaren$mine$dialog$LayoutMode$;

  static {
    LayoutType list = LayoutType.LIST;
    $SwitchMap$com$obnevio$eldaren$mine$dialog$LayoutMode[list.ordinal()] = 1;
    LayoutType staggeredGrid = LayoutType.STAGGERED_GRID;
    $SwitchMap$com$obnevio$eldaren$mine$dialog$LayoutMode[staggeredGrid.ordinal()] = 2;
    $SwitchMap$com$obnevio$eldaren$mine$dialog$LayoutMode$ = new int[LayoutType.values().length];
    $SwitchMap$com$obnevio$eldaren$mine$dialog$LayoutMode$[staggeredGrid.ordinal()] = 1;
    $SwitchMap$com$obnevio$eldaren$mine$dialog$LayoutMode$[list.ordinal()] = 2;
  }
}
