/*
 * Runs as an Anko async block that loads the owner's stored space list and looks for the entry
 * whose spaceId matches. If one matches, it sets that entry's update count. If none matches, it
 * appends a new entry with that id and count. The re-encoded list is then written back through
 * PreferenceUtils under the owner's SHARED_PREF_NAME. Any exception from loading, updating or
 * encoding is logged and dropped, so nothing is written in that case.
 */
package com.obnevio.velvitra.request

import android.text.TextUtils
import android.util.Log
import com.evernote.Evernote
import com.obnevio.utils.PreferenceUtils
import org.jetbrains.anko.AnkoAsyncContext

internal class SpaceUpdateCountUpdater(private val owner: BaseVelviTraRequest, private val spaceId:
String, private val updateCount: Int) : (AnkoAsyncContext<BaseVelviTraRequest>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<BaseVelviTraRequest>) {
        try {
            val velviTraBean = owner.loadSpaceList()
            // The add action is built for every run but invoked only when no entry matches, and
            // its Boolean result is ignored.
            val addSpace = SpaceAddAction(velviTraBean)
            // Update the count of a known space, otherwise add the space
            val space = velviTraBean.spaces.firstOrNull { TextUtils.equals(spaceId, it.spaceId) }
            if (space != null) {
                space.spaceUpdateCount = updateCount
            } else {
                addSpace.invoke()
            }
            PreferenceUtils.putString(Evernote.getAppContext(), owner.SHARED_PREF_NAME,
                    owner.encodeSpaceList(velviTraBean))
        } catch (e: Exception) {
            val tag = owner.loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "$e")
            }
        }
    }

    /**
     * Builds a new SpaceEntry from the outer spaceId and updateCount and appends it to the bean's
     * spaces list, returning the list's add result.
     */
    private inner class SpaceAddAction(private val bean: BaseVelviTraRequest.SpaceList) :
            () -> Boolean {
        override fun invoke(): Boolean {
            return bean.spaces.run {
                BaseVelviTraRequest.SpaceList.SpaceEntry().also { entry ->
                    entry.spaceId = spaceId
                    entry.spaceUpdateCount = updateCount
                }.let { space -> add(space) }
            }
        }
    }
}
