/*
 * Enumerates channel kinds as plain constants with no attached values.
 */
package com.evernote.android.room.entity

enum class ChannelType {
    CHANNEL_TYPE_OTHER,
    OFFICIAL,
    MIN_APP,
    WEIBO,
    ANDROID_IN,
    ANDROID_OUT,
    IOS_IN,
    IOS_OUT
}
