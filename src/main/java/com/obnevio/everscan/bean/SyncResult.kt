/*
 * Tracks synced and total counts for excerpts, vocabulary and recordings, and works out from them
 * whether each kind had anything to sync and whether the whole sync finished.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep

@Keep
class SyncResult {
    var excerptSyncedCount: Int = 0
    var vocabularySyncedCount: Int = 0
    var recordingSyncedCount: Int = 0
    var totalExcerptCount: Int = 0
    var totalVocabularyCount: Int = 0
    var totalRecordingCount: Int = 0
    /**
     * True once at least one excerpt has synced, whatever the total is.
     */
    val excerptSynced: Boolean
        get() = excerptSyncedCount > 0
    val vocabularySynced: Boolean
        get() = vocabularySyncedCount > 0

    val recordingSynced: Boolean
        get() = recordingSyncedCount > 0

    fun isAnyExcerptSyncNeedSync() = totalExcerptCount > 0

    fun isAnyVocabularyNeedSync() = totalVocabularyCount > 0

    fun isAnyRecordingNeedSync() = totalRecordingCount > 0

    fun isAnythingNeedSync() = isAnyVocabularyNeedSync() || isAnyExcerptSyncNeedSync() || isAnyRecordingNeedSync()

    /**
     * Needs exact equality, so a synced count above the total also reads as incomplete.
     */
    fun isExcerptSyncComplete(): Boolean {
        return excerptSyncedCount == totalExcerptCount
    }

    fun isVocabularySyncComplete(): Boolean {
        return vocabularySyncedCount == totalVocabularyCount
    }

    fun isRecordingSyncComplete(): Boolean {
        return recordingSyncedCount == totalRecordingCount
    }

    /**
     * A kind whose total is zero is skipped, so an all-zero result counts as completed; with 3 of
     * 5 excerpts synced this returns false even if the other kinds match.
     */
    fun isSyncCompleted(): Boolean {
        if (isAnyExcerptSyncNeedSync() && !isExcerptSyncComplete()) return false
        if (isAnyVocabularyNeedSync() && !isVocabularySyncComplete()) return false
        if (isAnyRecordingNeedSync() && !isRecordingSyncComplete()) return false
        return true
    }


    override fun toString(): String {
        return "SyncResult({excerptSyncedCount=$excerptSyncedCount,totalExcerptCount=$totalExcerptCount} " +
                "{vocabularySyncedCount=$vocabularySyncedCount,totalVocabularyCount=$totalVocabularyCount} " +
                "{recordingSyncedCount=$recordingSyncedCount,totalRecordingCount=$totalRecordingCount} )"
    }
}
