package com.evernote.ui.note.bean

/**
 * The reply of the public user profile request: the profile of the one user asked for, null when
 * the server has none.
 */
class PortraitDataBean {
    var userProfile: UserProfile? = null

    class UserProfile {
        var userId: Long = 0
        var avatarUrl: String? = null
        var nickname: String? = null
    }
}
