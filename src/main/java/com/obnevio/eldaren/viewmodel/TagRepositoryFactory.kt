package com.obnevio.eldaren.viewmodel

import com.obnevio.eldaren.repository.SolviraTagRepository

/**
 * Every invocation constructs a separate SolviraTagRepository.
 */
object TagRepositoryFactory : () -> SolviraTagRepository {
    override fun invoke(): SolviraTagRepository {
        return SolviraTagRepository()
    }
}
