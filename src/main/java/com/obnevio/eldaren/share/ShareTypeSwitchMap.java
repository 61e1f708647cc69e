package com.obnevio.eldaren.share;

import com.evernote.android.room.types.ContentType;

public final class ShareTypeSwitchMap {
  /**
   * Only voice, file, char record and video get labels. Every other content type reads 0 and takes
   * the switch's default path.
   */
  public static final int[] $SwitchMap$com$evernote$android$room$types$ContentType = new int[ContentType.values().length];

  static {
    $SwitchMap$com$evernote$android$room$types$ContentType[ContentType.VOICE.ordinal()] = 1;
    $SwitchMap$com$evernote$android$room$types$ContentType[ContentType.FILE.ordinal()] = 2;
    $SwitchMap$com$evernote$android$room$types$ContentType[ContentType.CHAR_RECORD.ordinal()] = 3;
    $SwitchMap$com$evernote$android$room$types$ContentType[ContentType.VIDEO.ordinal()] = 4;
  }
}
