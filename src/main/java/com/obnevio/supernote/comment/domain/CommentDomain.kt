package com.obnevio.supernote.comment.domain

import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan
import jalsavan.JalsaVanRepository

/**
 * Checks that members mentioned in a comment can see the note, and shares the note with them.
 */
class CommentDomain(
    private val repository: JalsaVanRepository,
    private val noteGuid: String?
) {

    /**
     * Returns the given members the note is not shared with yet; null or empty when all of them
     * (or none given) already have it.
     */
    suspend fun checkMembers(members: List<AttentionJalsaVan>?): List<AttentionJalsaVan>? {
        if (members.isNullOrEmpty() || noteGuid == null) return null
        val sharedIds = repository.fetchMembers(noteGuid).orEmpty().map { it.userId }.toSet()
        return members.filter { it.userId !in sharedIds }
    }

    /** Shares the note with [members] at the privilege each one carries. */
    suspend fun savePrivilege(members: List<AttentionJalsaVan>?): Boolean {
        if (members == null || noteGuid == null) return false
        return repository.saveMembers(noteGuid, members)
    }
}
