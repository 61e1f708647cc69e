/*
 * Lookup table indexed by KollectionType ordinal for a switch: FILE reads 1, VOICE reads 2, and
 * every other KollectionType reads the default 0.
 */
package com.obnevio.eldaren.adapter;

import com.evernote.android.room.types.KollectionType;

public final class AttachmentKindSwitchMap {
    public static final int[] $SwitchMap$com$evernote$android$room$types$ContentType = new int[KollectionType.values().length];

    static {
        $SwitchMap$com$evernote$android$room$types$ContentType[KollectionType.FILE.ordinal()] = 1;
        $SwitchMap$com$evernote$android$room$types$ContentType[KollectionType.VOICE.ordinal()] = 2;
    }
}
