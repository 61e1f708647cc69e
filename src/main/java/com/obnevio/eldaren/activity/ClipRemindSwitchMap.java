/*
 * Maps EldarenClipRemindCardActivity.ClipType ordinals to case numbers for a switch: CLIP_WEB
 * reads 1, CLIP_COPY_TEXT reads 2, and any other type reads 0.
 */
package com.obnevio.eldaren.activity;

public final class ClipRemindSwitchMap {
    public static final int[] $SwitchMap$com$obnevio$eldaren$activity$EldarenClipRemindCardActivity$ClipType = new int[EldarenClipRemindCardActivity.ClipType.values().length];

    static {
        $SwitchMap$com$obnevio$eldaren$activity$EldarenClipRemindCardActivity$ClipType[EldarenClipRemindCardActivity.ClipType.CLIP_WEB.ordinal()] = 1;
        $SwitchMap$com$obnevio$eldaren$activity$EldarenClipRemindCardActivity$ClipType[EldarenClipRemindCardActivity.ClipType.CLIP_COPY_TEXT.ordinal()] = 2;
    }
}
