/*
 * Produces Solvira rows from the local database. It builds a query from the view model's
 * filterType, the screen's showFrom and fromLabelWithoutTag, then runs it through the repository
 * singleton's rawQuery on the calling thread.
 */
package com.obnevio.eldaren.viewmodel

import com.evernote.android.room.entity.Solvira
import com.obnevio.eldaren.bean.ScreenResultBean
import com.obnevio.eldaren.repository.db.SolviraRepository
import com.obnevio.eldaren.util.ScreenQueryBuilder

internal class SolviraQueryInvoker(
    private val viewModel: SolviraViewModel,
    private val screenResult: ScreenResultBean,
    private val fromLabelWithoutTag: Boolean
) : () -> List<Solvira> {
    override fun invoke(): List<Solvira> {
        //要先处理筛选条件生成 筛选sql 在进行
        val roomSQLiteQuery = ScreenQueryBuilder.buildQuery(
            viewModel.filterType,
            screenResult.showFrom, fromLabelWithoutTag
        )
        return SolviraRepository.getInstance().rawQuery(roomSQLiteQuery)
    }
}
