/*
 * Declares a suspending fetch of every attention entity, with no note filter.
 */
package jalsavan

import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan

interface MemberListFetcher {

    suspend fun fetchAllMembers (): List<AttentionJalsaVan>

}
