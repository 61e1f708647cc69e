/*
 * Lists the library sort orders, each with a stored id and a label string, and saves the chosen
 * order per tag and tab in package preferences under keys such as "lib_SORT_BY_" plus the tab's
 * enum name.
 */
package app.library

import com.evernote.Evernote
import com.evernote.PreferenceHelper
import com.obnevio.eldaren.R
import filter.FilterType

internal enum class SortOrder(
    val id: Int,
    val resId: Int
) {
    TITLE(0, R.string.library_material_file_title),
    SIZE(1, R.string.library_material_file_size),
    DATE_CREATED(2, R.string.library_material_date_created);

    companion object {

        private fun buildKey(tag: String?, viewType: FilterType): String {
            return StringBuilder()
                .append(tag).append("_SORT_BY")
                .append("_")
                .append(viewType.name)
                .toString()
        }

        fun getSortOrder(tag: String?, tab: FilterType, defaultSort: SortOrder): SortOrder {
            val id = PreferenceHelper.getPackagePreferences(Evernote.getAppContext())
                .getInt(buildKey(tag, tab), -1)
            // A missing key reads as -1, which no entry uses, so absent or unknown ids fall back
            // to defaultSort.
            return values().firstOrNull { it.id == id } ?: defaultSort
        }

        fun setSortOrder(tag: String?, tab: FilterType, order: SortOrder?) {
            val pref = PreferenceHelper.getPackagePreferences(Evernote.getAppContext())
            // A null order deletes the key, so later reads return the caller's default.
            if (order == null) {
                pref.edit().remove(buildKey(tag, tab)).apply()
            } else {
                pref.edit().putInt(buildKey(tag, tab), order.id).apply()
            }
        }

        fun clearSortOrders(tag: String?) {
            val editor = PreferenceHelper.getPackagePreferences(Evernote.getAppContext())?.edit()
            if (editor != null) {
                // Removes every tab's key for this tag in one apply.
                FilterType.values().forEach { viewType ->
                    editor.remove(buildKey(tag, viewType))
                }
                editor.apply()
            }
        }
    }
}
