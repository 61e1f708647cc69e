/*
 * Records a match: invoking it with an index sets the shared flag to true and stores that index in
 * the shared holder.
 */
package com.obnevio.collector.adapter

import kotlin.jvm.internal.Ref

private class MatchIndexCallback(
    private val matching: Ref.BooleanRef,
    private val deleteIndex: Ref.IntRef
) : (Int) -> Unit {

    override fun invoke(index: Int) {
        matching.element = true
        deleteIndex.element = index
    }
}
