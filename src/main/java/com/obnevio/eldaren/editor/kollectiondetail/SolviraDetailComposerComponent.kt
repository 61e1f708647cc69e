/*
 * Declares the injection entry point that SolviraDetailComposer's constructor obtains from
 * ComponentRegistry.
 */
package com.obnevio.eldaren.editor.kollectiondetail

import androidx.annotation.Keep

@Keep
interface SolviraDetailComposerComponent {

    fun inject(composer: SolviraDetailComposer)
}
