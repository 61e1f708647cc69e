/*
 * Reads JSON kept in preferences and turns it into model objects with the database's shared Gson
 * instance. Highlight comments are served in rotation, and the last shown position is stored
 * between calls. Reminder items and widget settings fall back to an empty list or a default object
 * when nothing is stored.
 */
package com.obnevio.eldaren.util

import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.android.room.EldarenDatabase
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SolviraComment
import com.evernote.util.StringUtils
import com.google.gson.reflect.TypeToken
import com.obnevio.utils.PrefUtil
import eldaren.model.WidgetSettingBean

object EldarenStore {
    fun nextHighlightComment(): SolviraComment? {
        val json = PrefUtil.getString(Evernote.getAppContext(), "HIGH_LIGHT_REVIEW_DATA", "")
        if (StringUtils.isEmptyText(json)) {
            return null
        }
        val list: MutableList<SolviraComment> = EldarenDatabase.gson.fromJson(json, CommentListType().type)
        if (list.isEmpty()) {
            return null
        }
        var nextPos = PrefUtil.getInt(Evernote.getAppContext(), "HIGH_LIGHT_REVIEW_SHOW_POSITION", 0)
        // Advances and wraps: with 3 items the stored position goes 0, 1, 2, 0, so a fresh store
        // at 0 returns index 1 first, and a stale position past the end resets to 0.
        nextPos = if (nextPos >= list.size - 1) 0 else nextPos + 1
        PrefUtil.putInt(Evernote.getAppContext(), "HIGH_LIGHT_REVIEW_SHOW_POSITION", nextPos)
        return list[nextPos]
    }

    fun getReminderKollections(): List<Solvira> {
        val result: MutableList<Solvira> = ArrayList<Solvira>()
        val json = Pref.READ_REMINDER_DATA.value()
        if (!json.isNullOrEmpty()) {
            result.addAll(EldarenDatabase.gson.fromJson(json, SolviraListType().type))
        }
        return result
    }

    class CommentListType : TypeToken<ArrayList<SolviraComment?>?>()
    private class SolviraListType : TypeToken<List<Solvira?>?>()
    val widgetSetting: WidgetSettingBean
        get() {
            val json = Pref.WIDGET_SETTING_DATA.value()
            return if (json.isNullOrEmpty()) WidgetSettingBean() else EldarenDatabase.gson.fromJson(json, WidgetSettingBean::class.java)
        }
}
