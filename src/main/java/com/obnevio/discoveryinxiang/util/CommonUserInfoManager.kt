package com.obnevio.discoveryinxiang.util

/**
 * The signed-in user's profile store, under the name most screens use for it.
 */
typealias CommonUserInfoManager = UserProfileManager
