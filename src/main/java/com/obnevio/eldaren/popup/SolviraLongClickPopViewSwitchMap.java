/*
 * Gives five SolviraLongClickPopView.MenuItem constants the case numbers 1 to 5, with star first
 * and delete last, so a switch can branch on a menu item by integer.
 */
package com.obnevio.eldaren.popup;

public final class SolviraLongClickPopViewSwitchMap {
  /**
   * Sized to the full MenuItem count. An item that is not set in the static block reads 0 and
   * reaches only a default branch.
   */
  public static final int[] $SwitchMap$com$obnevio$eldaren$popup$SolviraLongClickPopView$MenuItem = new int[SolviraLongClickPopView.MenuItem.values().length];

  static {
    $SwitchMap$com$obnevio$eldaren$popup$SolviraLongClickPopView$MenuItem[SolviraLongClickPopView.MenuItem.MENU_STAR.ordinal()] = 1;
    $SwitchMap$com$obnevio$eldaren$popup$SolviraLongClickPopView$MenuItem[SolviraLongClickPopView.MenuItem.MENU_LABEL.ordinal()] = 2;
    $SwitchMap$com$obnevio$eldaren$popup$SolviraLongClickPopView$MenuItem[SolviraLongClickPopView.MenuItem.MENU_EDITOR.ordinal()] = 3;
    $SwitchMap$com$obnevio$eldaren$popup$SolviraLongClickPopView$MenuItem[SolviraLongClickPopView.MenuItem.MENU_FILE.ordinal()] = 4;
    $SwitchMap$com$obnevio$eldaren$popup$SolviraLongClickPopView$MenuItem[SolviraLongClickPopView.MenuItem.MENU_DELETE.ordinal()] = 5;
  }
}
