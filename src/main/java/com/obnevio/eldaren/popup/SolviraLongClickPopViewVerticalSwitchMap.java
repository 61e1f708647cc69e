/*
 * Uses the same 1 to 5 numbering as the SolviraLongClickPopView table, applied here to
 * SolviraLongClickPopView_Vertical.MenuItem, which is a separate enum with its own ordinals.
 */
package com.obnevio.eldaren.popup;

public final class SolviraLongClickPopViewVerticalSwitchMap {
  public static final int[] $SwitchMap$com$obnevio$eldaren$popup$SolviraLongClickPopView_Vertical$MenuItem = new int[SolviraLongClickPopView_Vertical.MenuItem.values().length];

  static {
    // Each entry is keyed by ordinal() when the class loads, so reordering the enum leaves these
    // case numbers unchanged. The numbers must still match the case labels that read this table.
    $SwitchMap$com$obnevio$eldaren$popup$SolviraLongClickPopView_Vertical$MenuItem[SolviraLongClickPopView_Vertical.MenuItem.MENU_STAR.ordinal()] = 1;
    $SwitchMap$com$obnevio$eldaren$popup$SolviraLongClickPopView_Vertical$MenuItem[SolviraLongClickPopView_Vertical.MenuItem.MENU_LABEL.ordinal()] = 2;
    $SwitchMap$com$obnevio$eldaren$popup$SolviraLongClickPopView_Vertical$MenuItem[SolviraLongClickPopView_Vertical.MenuItem.MENU_EDITOR.ordinal()] = 3;
    $SwitchMap$com$obnevio$eldaren$popup$SolviraLongClickPopView_Vertical$MenuItem[SolviraLongClickPopView_Vertical.MenuItem.MENU_FILE.ordinal()] = 4;
    $SwitchMap$com$obnevio$eldaren$popup$SolviraLongClickPopView_Vertical$MenuItem[SolviraLongClickPopView_Vertical.MenuItem.MENU_DELETE.ordinal()] = 5;
  }
}
