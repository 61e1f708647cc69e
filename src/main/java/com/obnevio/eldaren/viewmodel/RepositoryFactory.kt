/*
 * Constructs a new SolviraListRepository each time it is invoked.
 */
package com.obnevio.eldaren.viewmodel

import com.obnevio.eldaren.repository.SolviraListRepository

object RepositoryFactory : () -> SolviraListRepository {
    override fun invoke(): SolviraListRepository {
        return SolviraListRepository()
    }
}
