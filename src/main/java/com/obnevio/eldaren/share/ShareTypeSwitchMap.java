/*
 * Numbers four KollectionType constants by ordinal for a switch: VOICE 1, FILE 2, CHAR_RECORD 3
 * and VIDEO 4. Other types, such as WEB_PAGE or IMAGE, read 0.
 */
package com.obnevio.eldaren.share;

import com.evernote.android.room.types.KollectionType;

public final class ShareTypeSwitchMap {
  public static final int[] $SwitchMap$com$evernote$android$room$types$ContentType = new int[KollectionType.values().length];

  static {
    $SwitchMap$com$evernote$android$room$types$ContentType[KollectionType.VOICE.ordinal()] = 1;
    $SwitchMap$com$evernote$android$room$types$ContentType[KollectionType.FILE.ordinal()] = 2;
    $SwitchMap$com$evernote$android$room$types$ContentType[KollectionType.CHAR_RECORD.ordinal()] = 3;
    $SwitchMap$com$evernote$android$room$types$ContentType[KollectionType.VIDEO.ordinal()] = 4;
  }
}
