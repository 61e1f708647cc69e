/*
 * Mutable holder pairing an auto-save-video flag with its download URL.
 */
package com.evernote.android.room.entity

import androidx.annotation.Keep

@Keep
data class AutoSaveVideo(var isAutoSaveVideo: Boolean, var downloadVideoUrl:String)
