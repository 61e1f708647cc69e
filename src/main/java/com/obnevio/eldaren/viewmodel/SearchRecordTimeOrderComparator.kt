/*
 * Sorts search records by time, newest first, because o2's time is compared before o1's; elements
 * must be SearchRecordBean.
 */
package com.obnevio.eldaren.viewmodel

import com.obnevio.eldaren.bean.SearchRecordBean
import java.util.Comparator

/**
 *search record sort by time
 */
class SearchRecordTimeOrderComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as SearchRecordBean).time, (o1 as SearchRecordBean).time)
    }
}
