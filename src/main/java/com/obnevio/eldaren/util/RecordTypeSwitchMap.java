/*
 * Builds two KollectionType tables that number the same seven constants 1 to 7 in different
 * orders, so two switches can each keep their own case order. Locals hold each constant once, and
 * both tables are filled from those same references.
 */
package com.obnevio.eldaren.util;

import com.evernote.android.room.types.KollectionType;

public final class RecordTypeSwitchMap {
  public static final int[] $SwitchMap$com$evernote$android$room$types$KollectionType = new int[KollectionType.values().length];
  /**
   * Second table: WEB_PAGE 1, VIDEO 2, SHORTHAND 3, IMAGE 4, FILE 5, CHAR_RECORD 6, VOICE 7.
   * Compared with the first table, CHAR_RECORD moves from first place to sixth.
   */
  public static final int[] $SwitchMap$com$evernote$android$room$types$KollectionType$;

  static {
    KollectionType charRecord = KollectionType.CHAR_RECORD;
    $SwitchMap$com$evernote$android$room$types$KollectionType[charRecord.ordinal()] = 1;
    KollectionType webPage = KollectionType.WEB_PAGE;
    $SwitchMap$com$evernote$android$room$types$KollectionType[webPage.ordinal()] = 2;
    KollectionType video = KollectionType.VIDEO;
    $SwitchMap$com$evernote$android$room$types$KollectionType[video.ordinal()] = 3;
    KollectionType shorthand = KollectionType.SHORTHAND;
    $SwitchMap$com$evernote$android$room$types$KollectionType[shorthand.ordinal()] = 4;
    KollectionType image = KollectionType.IMAGE;
    $SwitchMap$com$evernote$android$room$types$KollectionType[image.ordinal()] = 5;
    KollectionType file = KollectionType.FILE;
    $SwitchMap$com$evernote$android$room$types$KollectionType[file.ordinal()] = 6;
    KollectionType voice = KollectionType.VOICE;
    $SwitchMap$com$evernote$android$room$types$KollectionType[voice.ordinal()] = 7;
    // Created only after the first table is filled, because it reads the locals declared above.
    // Moving it ahead of those declarations would not compile.
    $SwitchMap$com$evernote$android$room$types$KollectionType$ = new int[KollectionType.values().length];
    $SwitchMap$com$evernote$android$room$types$KollectionType$[webPage.ordinal()] = 1;
    $SwitchMap$com$evernote$android$room$types$KollectionType$[video.ordinal()] = 2;
    $SwitchMap$com$evernote$android$room$types$KollectionType$[shorthand.ordinal()] = 3;
    $SwitchMap$com$evernote$android$room$types$KollectionType$[image.ordinal()] = 4;
    $SwitchMap$com$evernote$android$room$types$KollectionType$[file.ordinal()] = 5;
    $SwitchMap$com$evernote$android$room$types$KollectionType$[charRecord.ordinal()] = 6;
    $SwitchMap$com$evernote$android$room$types$KollectionType$[voice.ordinal()] = 7;
  }
}
