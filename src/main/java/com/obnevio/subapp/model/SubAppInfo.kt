/*
 * Enumerates the sub-apps, each with a source tag, package name, launch activity, display-name
 * string resource and whether the user can return from that sub-app; @Keep keeps these members
 * from being removed or renamed by code shrinking.
 */
package com.obnevio.subapp.model

import androidx.annotation.Keep
import androidx.annotation.StringRes
import com.bun.miitmdid.R

@Keep
enum class SubAppInfo(
    val source: String,
    val packageName: String? = null,
    val targetActivity: String? = null,
    @StringRes val appNameRes: Int,
    // 是否可以从子App返回
    val canBackSubApp: Boolean
) {
    /**
     * YX_BJ is the only entry with canBackSubApp false, and all three entries share the same
     * targetActivity.
     */
    YX_BJ(
        "obnevio",
        packageName = "com.obnevio",
        targetActivity = "com.evernote.ui.HomeActivity",
        appNameRes = R.string.app_name,
        canBackSubApp = false
    ),
    EVER_TASK(
        "evertask",
        packageName = "com.obnevio.evertask",
        targetActivity = "com.evernote.ui.HomeActivity",
        appNameRes = com.obnevio.eldaren.R.string.subapp_name_evertask,
        canBackSubApp = true
    ),
    VOICE_NOTE(
        "voicenote",
        packageName = "com.obnevio.voicenote",
        targetActivity = "com.evernote.ui.HomeActivity",
        appNameRes = com.obnevio.eldaren.R.string.subapp_name_voicenote,
        canBackSubApp = true
    )
}
