package com.evernote.android.ce.binding

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

/**
 * The apps the editor page hosts, by the id the page knows them by: the note editor itself, the
 * template manager and the sticky-note editor.
 */
enum class CeApp(val id: String) {
    @SerializedName("ce") @Json(name = "ce")
    CE("ce"),

    @SerializedName("templatemanager") @Json(name = "templatemanager")
    TEMPLATE_MANAGER("templatemanager"),

    @SerializedName("peso") @Json(name = "peso")
    PESO("peso")
}
