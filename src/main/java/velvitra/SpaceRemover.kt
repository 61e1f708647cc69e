/*
 * Removes one space from a space list stored as JSON in shared preferences under a fixed key. It
 * reads the list, drops the first matching entry and writes the whole list back. Parse and
 * serialization errors are logged with info and not rethrown.
 */
package velvitra

import com.evernote.Evernote
import com.google.gson.Gson
import com.google.gson.internal.Primitives
import com.obnevio.velvitra.request.BaseVelviTraRequest.SpaceList
import com.obnevio.utils.SharedPrefUtils
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

object SpaceRemover : AnkoLogger {

    private fun loadSpaces(): SpaceList {
        val json = SharedPrefUtils.getString(Evernote.getAppContext(), "sp_co_space_space_update_count", "")
        // A null parse result or any parse error falls back to a new SpaceList, so callers never
        // get null.
        return try {
            Primitives.wrap(SpaceList::class.java).cast(Gson().fromJson(json, SpaceList::class.java))
        } catch (e: Exception) {
            info(e)
            null
        } ?: SpaceList()
    }

    fun removeSpace(spaceId: String) {
        try {

            val spaceList = loadSpaces().apply {
                for ((i, item) in spaces.withIndex()) {
                    if (spaceId == item.spaceId) {
                        // The loop breaks right after removeAt, so it never iterates the changed
                        // list and only the first match is removed.
                        spaces.removeAt(i)
                        break
                    }
                }
            }
            val context = Evernote.getAppContext()
            val json = try {
                Gson().toJson(spaceList)
            } catch (e: Exception) {
                info(e)
                ""
            }
            SharedPrefUtils.putStringValue(context, "sp_co_space_space_update_count", json)
        } catch (e: Exception) {
            info(e)
        }
    }

}
