package com.obnevio.eldaren.activity;

import com.evernote.android.room.types.KollectionType;

import enums.ItemAction;

/**
 * Each array maps an enum ordinal to a case number starting at 1. Constants not listed stay 0 and
 * match no case.
 */
public final class NoteEnumMaps {
    public static final int[] $SwitchMap$enums$ItemAction = new int[ItemAction.values().length];
    public static final int[] $SwitchMap$enums$ItemAction$;
    public static final int[] $SwitchMap$com$evernote$android$room$types$ContentType;

    static {
        $SwitchMap$enums$ItemAction[ItemAction.DELETE.ordinal()] = 1;
        $SwitchMap$enums$ItemAction[ItemAction.UPDATE.ordinal()] = 2;
        // This is a second ItemAction table, separate from the first. Here STAR, TITLE, INFO and
        // ARCHIVE get 1 to 4.
        $SwitchMap$enums$ItemAction$ = new int[ItemAction.values().length];
        $SwitchMap$enums$ItemAction$[ItemAction.STAR.ordinal()] = 1;
        $SwitchMap$enums$ItemAction$[ItemAction.TITLE.ordinal()] = 2;
        $SwitchMap$enums$ItemAction$[ItemAction.INFO.ordinal()] = 3;
        $SwitchMap$enums$ItemAction$[ItemAction.ARCHIVE.ordinal()] = 4;
        $SwitchMap$com$evernote$android$room$types$ContentType = new int[KollectionType.values().length];
        $SwitchMap$com$evernote$android$room$types$ContentType[KollectionType.VIDEO.ordinal()] = 1;
        $SwitchMap$com$evernote$android$room$types$ContentType[KollectionType.WEB_PAGE.ordinal()] = 2;
        $SwitchMap$com$evernote$android$room$types$ContentType[KollectionType.SHORTHAND.ordinal()] = 3;
        $SwitchMap$com$evernote$android$room$types$ContentType[KollectionType.IMAGE.ordinal()] = 4;
    }
}
