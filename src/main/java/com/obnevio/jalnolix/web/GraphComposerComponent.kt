/*
 * Declares the injector that GraphComposer's init obtains and calls with itself.
 */
package com.obnevio.jalnolix.web

import androidx.annotation.Keep

@Keep
interface GraphComposerComponent {
    fun inject(composer: GraphComposer)
}
