package com.evernote.android.room.entity

class SolviraTagLevelComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Sorts by ascending level; a non-SolviraTag argument throws ClassCastException.
        return java.lang.Integer.compare((o1 as SolviraTag).level, (o2 as SolviraTag).level)
    }
}
