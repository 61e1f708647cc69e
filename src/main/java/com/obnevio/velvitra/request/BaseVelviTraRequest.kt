package com.obnevio.velvitra.request

import androidx.annotation.Keep
import com.evernote.Evernote
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.obnevio.utils.PreferenceUtils
import com.obnevio.velvitra.bean.SpaceProto
import io.reactivex.Observable
import org.jetbrains.anko.AnkoLogger

/**
 * Shared part of the co-space requests: the session, and the update counts of each space that the
 * last sync reached, kept as one JSON list in the preference SHARED_PREF_NAME. Requests send these
 * counts so the server answers only what changed since.
 */
open class BaseVelviTraRequest : AnkoLogger {

    val SHARED_PREF_NAME = "sp_co_space_space_update_count"

    /** Emits the current account's auth token once. */
    val sessionObservable: Observable<String>
        get() = Observable.fromCallable { ServiceLocator.accountManager().account.authToken }

    /** Stored list of spaces with their update counts; an empty list when nothing is stored. */
    fun loadSpaceList(): SpaceList {
        val json = PreferenceUtils.getString(Evernote.getAppContext(), SHARED_PREF_NAME, "")
        return Gson().fromJson(json, SpaceList::class.java) ?: SpaceList()
    }

    fun encodeSpaceList(spaceList: SpaceList): String = Gson().toJson(spaceList)

    private fun entry(spaceId: String?): SpaceList.SpaceEntry? =
        loadSpaceList().spaces.firstOrNull { it.spaceId == spaceId }

    /** Changes the entry of spaceId (added when missing) and stores the list. */
    private fun updateEntry(spaceId: String?, change: (SpaceList.SpaceEntry) -> Unit) {
        val spaceList = loadSpaceList()
        val entry = spaceList.spaces.firstOrNull { it.spaceId == spaceId }
            ?: SpaceList.SpaceEntry().also { it.spaceId = spaceId; spaceList.spaces.add(it) }
        change(entry)
        PreferenceUtils.putString(Evernote.getAppContext(), SHARED_PREF_NAME, encodeSpaceList(spaceList))
    }

    fun getUsn(spaceId: String?): Int = entry(spaceId)?.spaceUpdateCount ?: 0

    fun getNotebookUpdateCount(spaceId: String?): Int = entry(spaceId)?.notebooksUpdateCount ?: 0

    fun getNotesUpdateCount(spaceId: String?): Int = entry(spaceId)?.notesUpdateCount ?: 0

    fun getMemberUpdateCount(spaceId: String?): Int = entry(spaceId)?.membersUpdateCount ?: 0

    fun getTombstoneUpdateCount(spaceId: String?): Int = entry(spaceId)?.tombstoneUpdateCount ?: 0

    fun updateNotebookCount(spaceId: String?, count: Int) = updateEntry(spaceId) { it.notebooksUpdateCount = count }

    fun updateNotesCount(spaceId: String?, count: Int) = updateEntry(spaceId) { it.notesUpdateCount = count }

    fun updateMemberCount(spaceId: String?, count: Int) = updateEntry(spaceId) { it.membersUpdateCount = count }

    fun updateTombstoneCount(spaceId: String?, count: Int) = updateEntry(spaceId) { it.tombstoneUpdateCount = count }

    /** Keeps the space's own update count. */
    fun saveSpaceInfo(space: SpaceProto) = updateEntry(space.guid) { it.spaceUpdateCount = space.spaceUpdateCount }

    /** Keeps [count] as the update count of space [spaceId]. */
    fun saveSpaceUpdateCount(spaceId: String?, count: Int) = updateEntry(spaceId) { it.spaceUpdateCount = count }

    /** A request body of the given fields; JSON values are added as they are, others as text or numbers. */
    fun build(vararg fields: Pair<String, Any?>): JsonObject = JsonObject().apply {
        for ((name, value) in fields) {
            when (value) {
                is JsonElement -> add(name, value)
                is Number -> addProperty(name, value)
                is Boolean -> addProperty(name, value)
                null -> add(name, null)
                else -> addProperty(name, value.toString())
            }
        }
    }

    /** Query parameters of the given fields, each value as text. */
    fun buildParams(vararg fields: Pair<String, Any?>): Map<String, String> =
        fields.associate { (name, value) -> name to value.toString() }

    @Keep
    class SpaceList {
        var spaces: ArrayList<SpaceEntry> = ArrayList()

        @Keep
        class SpaceEntry {
            var spaceId: String? = null
            var spaceUpdateCount = 0
            var notebooksUpdateCount = 0
            var notesUpdateCount = 0
            var membersUpdateCount = 0
            var tombstoneUpdateCount = 0
        }
    }
}
