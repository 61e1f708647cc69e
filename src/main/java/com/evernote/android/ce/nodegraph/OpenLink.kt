/*
 * NodeGraphEvent carrying one mutable link target, href, converted by Moshi.
 */
package com.evernote.android.ce.nodegraph

import androidx.annotation.Keep

import app.nodegraph.NodeGraphEvent

import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class OpenLink(var href: String): NodeGraphEvent()
