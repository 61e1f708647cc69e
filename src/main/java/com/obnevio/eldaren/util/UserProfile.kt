/*
 * Holds an optional avatar URL and nickname, both null by default.
 */
package com.obnevio.eldaren.util

internal data class UserProfile(
    val avatarUrl: String? = null,
    val nickname: String? = null
)
