/*
 * Declares a suspending lookup of attention entities for one note, optionally limited to unread
 * ones.
 */
package jalsavan

import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan

interface FlaggedMemberFetcher {

    suspend fun fetchMembersWithFlag (
        noteGuid: String,
        unreadOnly: Boolean
    ): List<AttentionJalsaVan>

}
