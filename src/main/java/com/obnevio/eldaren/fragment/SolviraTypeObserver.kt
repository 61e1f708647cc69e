/*
 * Reacts to a newly selected SolviraType on the main screen. It sets the type title and swaps the
 * two menu icons, then takes one of two paths. COMMENT_TYPE switches the fragment to the comment
 * source, keyword and ordering icon and resets the selected count. Every other type returns to the
 * home source, hint and default screen filter. Both paths end by writing the type's own text into
 * the two collection-type labels.
 */
package com.obnevio.eldaren.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.ScreenResultBean
import solvira.SolviraType
import origin.FromType
import eldaren.model.ShowFrom

//内部观察者
internal class SolviraTypeObserver(private val fragment: EldarenMainFragment) : Observer<Any?> {
    /**
     * Applies a newly selected SolviraType to the main screen. The cast throws on null or on
     * any other value type.
     */
    override fun onChanged(t: Any?) {
        val solviraType = t as SolviraType
        val type = when (solviraType) {
            SolviraType.ALL -> fragment.getString(R.string.solvira_content_unit) // 全部类型
            SolviraType.SHORTHAND_TYPE -> {
                // Shorthand type keeps its own label only while the count LiveData holds something
                // other than 0. A count of 0 falls back to the generic content unit, and a null
                // count still keeps the label.
                if (fragment.solviraViewModel.pageCountLive.value != 0) {
                    fragment.getString(solviraType.text)
                } else {
                    fragment.getString(R.string.solvira_content_unit)
                }
            }
            // COMMENT_TYPE's title uses the solvira_type_short_hand_num string rather than the
            // type's own text; types not named here use their own text.
            SolviraType.COMMENT_TYPE ->  fragment.getString(R.string.solvira_type_short_hand_num)// 短笔记
            else ->  fragment.getString(solviraType.text)
        }
        fragment.setTypeTitle(type)

        // The two menu icons are exclusive: only iv_home_menu_comment shows for COMMENT_TYPE, and
        // only iv_home_menu shows for every other type.
        fragment.requireView().findViewById<ImageView>(R.id.iv_home_menu_comment).visibility =
            if (solviraType == SolviraType.COMMENT_TYPE) View.VISIBLE else View.GONE
        fragment.requireView().findViewById<ImageView>(R.id.iv_home_menu).visibility =
            if (solviraType == SolviraType.COMMENT_TYPE) View.GONE else View.VISIBLE
        if (solviraType == SolviraType.COMMENT_TYPE) { //短笔记
            fragment.setComment(true)
            fragment.setFrom(FromType.FROM_COMMENT)//切换短笔记的tag标签
            fragment.setSearchKeyword(fragment.getCommentTag())//默认短笔记tag别名
            fragment.solviraViewModel.setSelectedCount(0)//恢复成默认值
            fragment.requireView().findViewById<ImageView>(R.id.iv_home_menu_comment).setImageDrawable(
                ContextCompat.getDrawable(
                    fragment.mActivity,
                    R.drawable.ic_from_new_to_old
                )
            )
        } else {
            fragment.setFrom(FromType.FROM_HOME)
            // Types other than ALL and SHORTHAND_TYPE get an empty hint.
            val hint = when (solviraType) {
                SolviraType.ALL -> fragment.getString(R.string.solvira_type_all)
                SolviraType.SHORTHAND_TYPE-> fragment.getString(R.string.solvira_search_hint_quick_note)
                else ->  ""
            }
            fragment.setHint(hint)
            fragment.setComment(false)
            // The keyword returns to the home tag only if the current tag is still the comment
            // tag, so a keyword chosen on the home screen is kept.
            if (fragment.getCurrentTag() == fragment.getCommentTag()) {
                fragment.setSearchKeyword(fragment.getHomeTag())
            }
            // The tag value is cleared only after the comparison above, since that comparison
            // reads the current tag.
            fragment.clearCurrentTagValue()
            fragment.receiveResult(ScreenResultBean(showFrom = ShowFrom.FROM_HOME))//恢复默认筛选item条件
            fragment.requireView().findViewById<TextView>(R.id.tv_search_hint_title).text =
                "${fragment.getString(R.string.solvira_search_hint)}${fragment.getKeyword()}"
        }
        fragment.requireView().findViewById<TextView>(R.id.tv_collection_type).text =
            fragment.getString(solviraType.text)
        fragment.requireView().findViewById<TextView>(R.id.tv_title_collection_type).text =
            fragment.getString(solviraType.text)
    }
}
