/*
 * Analytics event with mutable category, action and label strings, converted by Moshi.
 */
package com.evernote.android.ce.nodegraph

import androidx.annotation.Keep

import app.nodegraph.NodeGraphEvent

import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class GAtrackAnalytics(var category: String, var action: String, var label: String): NodeGraphEvent()
