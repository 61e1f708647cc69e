/*
 * Carries a search reply: matching items and tags, paging, an optional special card, highlights
 * and origin. Every field has a default, so a bare instance reports requestSuccess false.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SolviraRelationNode
import eldaren.model.ShowFrom

@Keep
data class SolviraSearchResult(
    var items: List<Solvira> = ArrayList(),
    var tags: List<SolviraRelationNode> = ArrayList(),
    var paging: Paging = Paging(),
    var yesterdayCard: GetSpecialCollectionCardResponse? = null,
    var showFrom: ShowFrom = ShowFrom.FROM_HOME,
    var highlights: List<String>? = null,
    var requestSuccess: Boolean = false,
)
