/*
 * Holds two case tables indexed by ordinal. One is for SourcePlatform and numbers TIKTOK, XHS and
 * BILIBILI 1 to 3. The other is for KollectionType and numbers seven content types 1 to 7. Any
 * constant not set reads 0.
 */
package com.obnevio.eldaren.util;

import com.evernote.android.room.entity.SourcePlatform;
import com.evernote.android.room.types.KollectionType;

public final class PlatformAndTypeSwitchMap {
  public static final int[] $SwitchMap$com$evernote$android$room$entity$SourcePlatform = new int[SourcePlatform.values().length];
  /**
   * Filled in the static block after the platform table. Its numbering differs from the other
   * KollectionType tables in this package, so a switch must read the table its case labels were
   * written for.
   */
  public static final int[] $SwitchMap$com$evernote$android$room$types$ContentType;

  static {
    $SwitchMap$com$evernote$android$room$entity$SourcePlatform[SourcePlatform.TIKTOK.ordinal()] = 1;
    $SwitchMap$com$evernote$android$room$entity$SourcePlatform[SourcePlatform.XHS.ordinal()] = 2;
    $SwitchMap$com$evernote$android$room$entity$SourcePlatform[SourcePlatform.BILIBILI.ordinal()] = 3;
    $SwitchMap$com$evernote$android$room$types$ContentType = new int[KollectionType.values().length];
    $SwitchMap$com$evernote$android$room$types$ContentType[KollectionType.CHAR_RECORD.ordinal()] = 1;
    $SwitchMap$com$evernote$android$room$types$ContentType[KollectionType.WEB_PAGE.ordinal()] = 2;
    $SwitchMap$com$evernote$android$room$types$ContentType[KollectionType.IMAGE.ordinal()] = 3;
    $SwitchMap$com$evernote$android$room$types$ContentType[KollectionType.FILE.ordinal()] = 4;
    $SwitchMap$com$evernote$android$room$types$ContentType[KollectionType.VIDEO.ordinal()] = 5;
    $SwitchMap$com$evernote$android$room$types$ContentType[KollectionType.VOICE.ordinal()] = 6;
    $SwitchMap$com$evernote$android$room$types$ContentType[KollectionType.SHORTHAND.ordinal()] = 7;
  }
}
