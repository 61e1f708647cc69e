package com.evernote.util

import io.reactivex.functions.Function

/** Turns an account's display name into the label put before a note's notification text: "[name] ". */
internal class NoteLabelFormatter : Function<String, String> {
    override fun apply(displayName: String): String = "[$displayName] "
}
