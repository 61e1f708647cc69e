package com.evernote.android.room.entity

import androidx.annotation.Keep
import androidx.room.Embedded
import androidx.room.Relation

@Keep
class SolviraWithRelation {
    @Embedded lateinit var solvira: Solvira

    /**
     * Room loads the rows whose solvira_guid equals this solvira's guid; both lists stay
     * null until Room fills them.
     */
    @Relation(
            parentColumn = "guid",
            entityColumn = "solvira_guid",
            entity = SolviraRes::class,
    )
    var resources: List<SolviraRes>? = null

    @Relation(
            parentColumn = "guid",
            entityColumn = "solvira_guid",
            entity = SolviraComment::class,
    )
    var comments: List<SolviraComment>? = null
}
