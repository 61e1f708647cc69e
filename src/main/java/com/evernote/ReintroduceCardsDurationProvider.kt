/*
 * A Factory whose get returns the Pref.REINTRODUCE_CARDS_DURATION object itself, typed as Any;
 * instance is one shared copy.
 */
package com.evernote

import dagger.internal.Factory

class ReintroduceCardsDurationProvider : Factory<Any> {
    override fun get(): Any {
        return Pref.REINTRODUCE_CARDS_DURATION
    }

    companion object {
        @JvmStatic
        val instance = ReintroduceCardsDurationProvider()
    }
}
