package com.obnevio.eldaren.fragment

import com.evernote.android.room.entity.Solvira
import com.obnevio.eldaren.util.routeToDetail

/**
 * Opens the detail page of a clicked square item, inside its collection when it has one.
 */
internal class SquareCollectionClickHandler(
    private val fragment: SquareFeedsFragment
) : Function2<Solvira, String?, Unit> {

    override fun invoke(solvira: Solvira, collectionGuid: String?) {
        routeToDetail(fragment.requireActivity(), solvira, collectionGuid)
    }
}
