/*
 * NodeGraphEvent reporting readiness and whether WebGL is supported, converted by Moshi.
 */
package com.evernote.android.ce.nodegraph

import androidx.annotation.Keep

import app.nodegraph.NodeGraphEvent

import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class NodeGraphReady(val supportWebGL: Boolean): NodeGraphEvent()
