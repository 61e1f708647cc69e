/*
 * Value holding a group index, a child index within that group and a flat position, with equality
 * and hashing over all three fields.
 */
package com.evernote.ui

class GroupChildPosition(val group: Int, val child: Int,
                         val flatPos: Int) {

    override fun toString(): String {
        return "Position(group=" + group + ", child=" + child + ", flatPos="+flatPos+")"
    }

    /**
     * Uses the usual 31-multiplier combination, so positions that equals treats as equal always
     * give equal hashes.
     */
    override fun hashCode(): Int {
        var result = group.hashCode()
        result = 31 * result + child
        result = 31 * result + flatPos
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is GroupChildPosition) {
            return false
        }

        return group == other.group && child == other.child && flatPos == other.flatPos
    }

    companion object {

        /**
         * Sentinel for no position: both indices are Int.MIN_VALUE and flatPos is -1.
         */
        val INVALID = GroupChildPosition(Int.MIN_VALUE, Int.MIN_VALUE, -1)
    }
}
