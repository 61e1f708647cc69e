/*
 * NodeGraphEvent naming a source and a destination node, each by guid, inner URL and title. It is
 * also Serializable, so it can be passed wherever Java serialization is used.
 */
package com.evernote.android.ce.nodegraph

import androidx.annotation.Keep

import app.nodegraph.NodeGraphEvent

import com.squareup.moshi.JsonClass

import java.io.Serializable

@Keep
@JsonClass(generateAdapter = true)
data class ShowAddBiDiLink(
    val sourceNodeGuid: String,
    val sourceNodeInnerUrl: String,
    val sourceNodeTitle: String,
    val destinationNodeGuid: String,
    val destinationNodeInnerUrl: String,
    val destinationNodeTitle: String,
): NodeGraphEvent(), Serializable
