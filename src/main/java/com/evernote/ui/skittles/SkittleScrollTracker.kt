package com.evernote.ui.skittles

import functional.Maybe
import kotlin.math.abs

/**
 * Follows a note's scrolling and tells whether the edit skittle should show: yes when the note
 * scrolls up or is back at its top, no when it scrolls down, each once the scroll ran [THRESHOLD]
 * pixels one way since the last [reset]. While the edit toolbar shows, the skittle doesn't follow
 * the scrolling.
 */
class SkittleScrollTracker {

    private var distance = 0
    private var toolbarVisible = false

    /** @return whether to show the skittle, or nothing when the scroll changes nothing yet */
    fun onScroll(scrollY: Int, oldScrollY: Int): Maybe<Boolean> {
        if (toolbarVisible) {
            return Maybe.empty()
        }
        if (scrollY <= 0) {
            return Maybe.of(true)
        }
        val delta = scrollY - oldScrollY
        if (delta == 0) {
            return Maybe.empty()
        }
        if (distance != 0 && (delta > 0) != (distance > 0)) {
            distance = 0
        }
        distance += delta
        return if (abs(distance) >= THRESHOLD) Maybe.of(distance < 0) else Maybe.empty()
    }

    /** The skittle changed: the next change is measured from here. */
    fun reset() {
        distance = 0
    }

    fun setToolbarVisible(visible: Boolean) {
        toolbarVisible = visible
    }

    private companion object {
        const val THRESHOLD = 40
    }
}
