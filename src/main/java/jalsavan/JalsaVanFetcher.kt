/*
 * Declares a suspending fetch of attention entities for one note guid.
 */
package jalsavan

import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan

interface JalsaVanFetcher {

    suspend fun fetchMembers (noteGuid: String): List<AttentionJalsaVan>
}
