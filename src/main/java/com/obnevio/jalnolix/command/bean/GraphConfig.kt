/*
 * Holds graph display options: unrelated-note toggle, locale string and dark mode.
 */
package com.obnevio.jalnolix.command.bean

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class GraphConfig(
    val enableUnrelatedNote: Boolean,
    val locale: String,
    val darkmode: Boolean
):Serializable
