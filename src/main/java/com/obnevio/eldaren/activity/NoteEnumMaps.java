/*
 * Holds three ordinal-to-case lookup tables, filled once when the class initializes: one for
 * CollectionAction, a second independent one for CollectionAction, and one for KollectionType.
 * Each array is sized by its enum's values().length, so every constant has a slot, and any
 * constant not assigned here reads 0.
 */
package com.obnevio.eldaren.activity;

import com.evernote.android.room.types.KollectionType;

import eldaren.model.CollectionAction;

public final class NoteEnumMaps {
    /**
     * First CollectionAction table: DELETE reads 1, UPDATE reads 2, and every other action reads
     * 0.
     */
    public static final int[] $SwitchMap$eldaren$model$CollectionAction = new int[CollectionAction.values().length];
    public static final int[] $SwitchMap$eldaren$model$CollectionAction$;
    public static final int[] $SwitchMap$com$evernote$android$room$types$KollectionType;

    static {
        $SwitchMap$eldaren$model$CollectionAction[CollectionAction.DELETE.ordinal()] = 1;
        $SwitchMap$eldaren$model$CollectionAction[CollectionAction.UPDATE.ordinal()] = 2;
        // This is a second CollectionAction table, separate from the first. Here STAR, TITLE, INFO and
        // ARCHIVE get 1 to 4.
        $SwitchMap$eldaren$model$CollectionAction$ = new int[CollectionAction.values().length];
        $SwitchMap$eldaren$model$CollectionAction$[CollectionAction.STAR.ordinal()] = 1;
        $SwitchMap$eldaren$model$CollectionAction$[CollectionAction.TITLE.ordinal()] = 2;
        $SwitchMap$eldaren$model$CollectionAction$[CollectionAction.INFO.ordinal()] = 3;
        $SwitchMap$eldaren$model$CollectionAction$[CollectionAction.ARCHIVE.ordinal()] = 4;
        // KollectionType table: VIDEO, WEB_PAGE, SHORTHAND and IMAGE get 1 to 4, and other types
        // such as FILE or VOICE read 0.
        $SwitchMap$com$evernote$android$room$types$KollectionType = new int[KollectionType.values().length];
        $SwitchMap$com$evernote$android$room$types$KollectionType[KollectionType.VIDEO.ordinal()] = 1;
        $SwitchMap$com$evernote$android$room$types$KollectionType[KollectionType.WEB_PAGE.ordinal()] = 2;
        $SwitchMap$com$evernote$android$room$types$KollectionType[KollectionType.SHORTHAND.ordinal()] = 3;
        $SwitchMap$com$evernote$android$room$types$KollectionType[KollectionType.IMAGE.ordinal()] = 4;
    }
}
