package com.obnevio.eldaren.util;

import com.evernote.android.room.types.KollectionType;

public final class RecordTypeSwitchMap {
  /**
   * This map follows a switch whose cases start with CHAR_RECORD. Unlisted content types read 0.
   */
  public static final int[] $SwitchMap$com$evernote$android$room$types$ContentType = new int[KollectionType.values().length];
  public static final int[] $SwitchMap$com$evernote$android$room$types$ContentType$;

  static {
    ContentType charRecord = KollectionType.CHAR_RECORD;
    $SwitchMap$com$evernote$android$room$types$ContentType[charRecord.ordinal()] = 1;
    ContentType webPage = KollectionType.WEB_PAGE;
    $SwitchMap$com$evernote$android$room$types$ContentType[webPage.ordinal()] = 2;
    ContentType video = KollectionType.VIDEO;
    $SwitchMap$com$evernote$android$room$types$ContentType[video.ordinal()] = 3;
    ContentType shorthand = KollectionType.SHORTHAND;
    $SwitchMap$com$evernote$android$room$types$ContentType[shorthand.ordinal()] = 4;
    ContentType image = KollectionType.IMAGE;
    $SwitchMap$com$evernote$android$room$types$ContentType[image.ordinal()] = 5;
    ContentType file = KollectionType.FILE;
    $SwitchMap$com$evernote$android$room$types$ContentType[file.ordinal()] = 6;
    ContentType voice = KollectionType.VOICE;
    $SwitchMap$com$evernote$android$room$types$ContentType[voice.ordinal()] = 7;
    // Same seven types with a different numbering: WEB_PAGE is 2 in the first map but 1 here, and
    // CHAR_RECORD moves from 1 to 6. A label only means something within its own array.
    $SwitchMap$com$evernote$android$room$types$ContentType$ = new int[KollectionType.values().length];
    $SwitchMap$com$evernote$android$room$types$ContentType$[webPage.ordinal()] = 1;
    $SwitchMap$com$evernote$android$room$types$ContentType$[video.ordinal()] = 2;
    $SwitchMap$com$evernote$android$room$types$ContentType$[shorthand.ordinal()] = 3;
    $SwitchMap$com$evernote$android$room$types$ContentType$[image.ordinal()] = 4;
    $SwitchMap$com$evernote$android$room$types$ContentType$[file.ordinal()] = 5;
    $SwitchMap$com$evernote$android$room$types$ContentType$[charRecord.ordinal()] = 6;
    $SwitchMap$com$evernote$android$room$types$ContentType$[voice.ordinal()] = 7;
  }
}
