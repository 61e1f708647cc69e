/*
 * Casts each received item to Spanned, which throws ClassCastException for any other type, and
 * shows it in the PrivacyActivity content view.
 */
package com.obnevio.privacy

import android.text.Spanned

internal class PolicyTextConsumer<T>(private val activity: PrivacyActivity) : io.reactivex.functions.Consumer<T> {
    override fun accept(t: T) {
        val spanned = t as Spanned
        activity.mTvContent.setText(spanned)
    }
}
