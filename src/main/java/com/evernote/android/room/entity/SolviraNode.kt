/*
 * Room fills this holder from one SolviraTag row embedded as self. parent and root are the tags
 * whose tag_id equals self's parent_id and root_id. chilren holds every tag whose parent_id equals
 * self's tag_id.
 */
package com.evernote.android.room.entity

import androidx.annotation.Keep
import androidx.room.Embedded
import androidx.room.Relation

@Keep
class SolviraNode {

    @Embedded
    var self: SolviraTag? = null

    @Relation(
        entity = SolviraTag::class,
        parentColumn = "parent_id",
        entityColumn = "tag_id"
    )
    var parent: SolviraTag? = null

    @Relation(
        entity = SolviraTag::class,
        parentColumn = "root_id",
        entityColumn = "tag_id"
    )
    var root: SolviraTag? = null

    @Relation(
        entity = SolviraTag::class,
        parentColumn = "tag_id",
        entityColumn = "parent_id"
    )
    var chilren: List<SolviraTag> = arrayListOf()
}
