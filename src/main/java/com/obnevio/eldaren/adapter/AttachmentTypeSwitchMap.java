/*
 * Gives KollectionType ordinals switch case numbers, FILE 1 and VOICE 2, matching
 * AttachmentKindSwitchMap entry for entry. All other types read 0.
 */
package com.obnevio.eldaren.adapter;

import com.evernote.android.room.types.KollectionType;

public final class AttachmentTypeSwitchMap {
    public static final int[] $SwitchMap$com$evernote$android$room$types$ContentType = new int[KollectionType.values().length];

    static {
        $SwitchMap$com$evernote$android$room$types$ContentType[KollectionType.FILE.ordinal()] = 1;
        $SwitchMap$com$evernote$android$room$types$ContentType[KollectionType.VOICE.ordinal()] = 2;
    }
}
