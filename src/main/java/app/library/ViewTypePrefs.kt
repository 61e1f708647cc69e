/*
 * Saves the library view mode per tag and tab in package preferences, using the same key layout as
 * the sort orders but with a _VIEW_TYPE suffix, so both settings coexist for each tab.
 */
package app.library

import com.evernote.Evernote
import com.evernote.PreferenceHelper
import filter.FilterType

object ViewTypePrefs {

    private fun buildKey(tag: String?, viewType: FilterType): String {
        return StringBuilder()
            .append(tag).append("_VIEW_TYPE")
            .append("_")
            .append(viewType.name)
            .toString()
    }

    fun getViewType(tag: String, tab: FilterType, defaultViewType: ViewType): ViewType {
        val id = PreferenceHelper.getPackagePreferences(Evernote.getAppContext())
            .getInt(ViewTypePrefs.buildKey(tag, tab), -1)
        // A missing key reads as -1; whenever no ViewType carries the id read, defaultViewType is
        // returned.
        return ViewType.values().firstOrNull { it.id == id } ?: defaultViewType
    }

    fun setViewType(tag: String, tab: FilterType, type: ViewType?) {
        val pref = PreferenceHelper.getPackagePreferences(Evernote.getAppContext())
        if (type == null) {
            pref.edit().remove(ViewTypePrefs.buildKey(tag, tab)).apply()
        } else {
            pref.edit().putInt(ViewTypePrefs.buildKey(tag, tab), type.id).apply()
        }
    }

    fun clearViewTypes(tag: String?) {
        val editor = PreferenceHelper.getPackagePreferences(Evernote.getAppContext())?.edit()
        if (editor != null) {
            // One editor removes the key of every FilterType for this tag, committed by a single
            // apply.
            FilterType.values().forEach { viewType ->
                editor.remove(ViewTypePrefs.buildKey(tag, viewType))
            }
            editor.apply()
        }
    }
}
