/*
 * Declares suspending load and save of a note's entities; load accepts a null guid and may return
 * null.
 */
package jalsavan

import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan

interface JalsaVanRepository {

    suspend fun fetchMembers (noteGuid: String?): List<AttentionJalsaVan>?
    suspend fun saveMembers (
        noteGuid: String,
        member: List<AttentionJalsaVan>
    ): Boolean

}
