package com.obnevio.clipper

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/** Emits the generated summary; an empty one is an error. */
internal class SummaryEmitter(private val summary: String?) : ObservableOnSubscribe<String> {

    override fun subscribe(emitter: ObservableEmitter<String>) {
        if (summary.isNullOrEmpty()) {
            emitter.onError(IllegalStateException("empty summary"))
        } else {
            emitter.onNext(summary)
            emitter.onComplete()
        }
    }
}
