/*
 * Pairs a tag guid with its title; equality compares both fields.
 */
package com.obnevio.jalnolix.command.bean

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class GraphCommandTag(
    val tagGuid:String,
    val tagTitle:String
):Serializable
