/*
 * Describes one blog user returned by a search, with its counters, registration time, score and
 * the name fragments to highlight.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep

@Keep
data class EverhubSearchBlogUser(
    val userId: Int,
    val nickname: String,
    val avatarUrl: String,
    val publishCounter: Int,
    val registerTime: Long,
    val encryptedUserId: String,
    val followedCounter: Int,
    val score: Double,
    val highlightUserNameFragments: ArrayList<String>
)
