/*
 * Returns whatever SolviraTagDbRepository.getInstance gives back each time it is invoked.
 */
package com.obnevio.eldaren.viewmodel

import com.obnevio.eldaren.repository.db.SolviraTagDbRepository

object DatabaseFactory : () -> SolviraTagDbRepository {
    override fun invoke(): SolviraTagDbRepository {
        return SolviraTagDbRepository.getInstance()
    }
}
