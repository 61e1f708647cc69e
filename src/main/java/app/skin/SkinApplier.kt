/*
 * Restyles views found by resource id from a map of skin values. buildSkinMap turns a SkinInfo
 * into that map under fixed field names. apply or applyToGroup then walk the view tree, look up
 * each view's id in viewActions, and read the named value. The binding's converter normalises the
 * value and the binding's action writes the result, or null, onto the view. The map and the
 * bindings share only the field-name strings, so a key must be spelled the same in both places.
 */
package app.skin

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evernote.util.LocaleUtils
import com.google.android.exoplayer2.util.UiUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.BackgroundImage
import com.obnevio.eldaren.bean.SkinInfo
import com.obnevio.eldaren.bean.SkinType
import com.obnevio.eldaren.widget.UnderlinedTextView
import com.obnevio.utils.isDarkTheme

object SkinApplier {

    interface SkinAction<in V : View, in T> {
        /**
         * value is the converter's output, or null when the field is missing or the converter
         * returned null; each implementation decides whether null leaves the view unchanged or
         * clears a property.
         */
        fun apply(v: V, value: T?)
    }

    // convert 方法接收 Any，由实现者内部进行类型转换
    interface SkinConverter<out T> {
        /**
         * Only ever called with a non-null value; applyToChildren handles null itself and never
         * reaches a converter with it.
         */
        fun convert(value: Any): T?
    }

    /**
     * 皮肤字段名与对应 Action、Converter 的绑定
     */
    data class SkinBinding(
        val skinFieldName: kotlin.String,
        val action: SkinAction<*, *>,
        val convert: SkinConverter<*>
    ) {
        override fun toString(): String =
            "SkinRegistry(skinFieldName=$skinFieldName, action=$action, convert=$convert)"
    }

    /**
     * Keyed by view id, and bindings under one id run in list order. One field can drive several
     * ids, such as backgroundColorInt for both containers. Each action and converter instance is
     * created once here and shared by every traversal.
     */
    private val viewActions: HashMap<Int, List<SkinBinding>> = hashMapOf(
        R.id.view_line to listOf(SkinBinding("textLineColorInt", BackgroundColorAction(), ColorConverter())),
        R.id.cl_intro to listOf(SkinBinding("cardBackgroundColorInt", BackgroundTintAction(), ColorStateListConverter())),
        R.id.tv_intro to listOf(
            SkinBinding("cardFontColorInt", TextColorAction(), ColorConverter()),
            SkinBinding("textLineColorInt", LineColorAction(), ColorConverter())
        ),
        R.id.fragment_container to listOf(SkinBinding("backgroundColorInt", BackgroundColorAction(), ColorConverter())),
        R.id.fl_card_header to listOf(SkinBinding("backgroundColorInt", BackgroundColorAction(), ColorConverter())),
        R.id.tab_name to listOf(SkinBinding("tabColorInt", TabColorAction(), ListConverter())),
        R.id.cl_root to listOf(SkinBinding("itemBackgroundColorInt", BackgroundTintAction(), ColorStateListConverter())),
        R.id.eldaren_title to listOf(SkinBinding("cardTitleColorInt", TextColorAction(), ColorConverter())),
        R.id.tv_num_likes to listOf(SkinBinding("cardDesColorInt", TextColorAction(), ColorConverter())),
        R.id.iv_likes to listOf(SkinBinding("cardDesColorInt", ImageTintAction(), ColorStateListConverter())),
        R.id.tv_text to listOf(SkinBinding("cardFontColorInt", TextColorAction(), ColorConverter())),
        R.id.view_empty to listOf(SkinBinding("cardFontColorInt", TextColorAction(), ColorConverter())),
        R.id.view_empty_image to listOf(SkinBinding("emptyPic", EmptyPicAction(), EmptyPicConverter())),
    )

    // 内部方法，递归应用皮肤
    private fun applyToChildren(container: ViewGroup, skinData: HashMap<String, Any?>) {
        // Depth-first in child index order: a view's bindings run before its descendants are
        // visited. The container passed in is never looked up itself, only its children.
        for (index in 0 until container.childCount) {
            val view = container.getChildAt(index)

            val actions = viewActions[view.id]
            actions?.forEach { binding ->
                try {
                    val field = binding.skinFieldName
                    if (field.isEmpty()) return
                    val value = skinData[field]
                    // The unchecked casts always succeed because of erasure. A real view or value
                    // type mismatch surfaces later as a ClassCastException inside the action and
                    // is swallowed by the catch below.
                    val action = binding.action as SkinAction<View, Any?>
                    // A missing or null value still reaches the action as null. For example,
                    // buildSkinMap with a null SkinInfo yields nulls for every key except
                    // tabColorInt.
                    if (value != null) {
                        val converter = binding.convert as SkinConverter<Any?>
                        // Color.parseColor throws IllegalArgumentException for an unparseable
                        // string; the converters rethrow it, so only this binding is skipped.
                        val converted = converter.convert(value)
                        if (converted != null) {
                            action.apply(view, converted)
                        } else {
                            action.apply(view, null)
                        }
                    } else {
                        action.apply(view, null)
                    }
                } catch (e: Exception) {
                    // 单个绑定应用失败时忽略，继续处理其余绑定
                }
            }

            // Groups are descended into even when they had bindings of their own.
            if (view is ViewGroup) {
                applyToChildren(view, skinData)
            }
        }
    }

    /**
     * 应用皮肤到整个 Activity
     */
    fun apply(activity: Activity, skinData: HashMap<String, Any?>) {
        val decorView = activity.window.decorView
        // Starts at the content frame, so decor views outside the activity's own layout are not
        // styled.
        val rootView = decorView.findViewById<ViewGroup>(android.R.id.content)
        applyToChildren(rootView, skinData)
    }

    /**
     * 将皮肤应用到指定的 ViewGroup 的所有子 View。
     */
    fun applyToGroup(group: ViewGroup, skinData: HashMap<String, Any?>) {
        // Like apply, only descendants of group are styled, not group itself.
        applyToChildren(group, skinData)
    }

    /**
     * 从 eldarenInfo 构建皮肤数据 Map。
     */
    fun buildSkinMap(eldarenInfo: Pair<SkinInfo?, BackgroundImage?>): HashMap<String, Any?> {
        // Only the SkinInfo half of the pair is read.
        val skinInfo = eldarenInfo.first
        return hashMapOf<String, Any?>(
            "backgroundColorInt" to skinInfo?.getBackgroundColorInt(),
            "tabColorInt" to arrayListOf(
                skinInfo?.getFontColorInt(),
                skinInfo?.getSelectFontColorInt()
            ),
            "cardBackgroundColorInt" to skinInfo?.getCardBackgroundColorInt(),
            "cardFontColorInt" to skinInfo?.getCardFontColorInt(),
            "itemBackgroundColorInt" to skinInfo?.getCardBackgroundColorInt(),
            "cardTitleColorInt" to skinInfo?.getCardTitleColorInt(),
            "cardDesColorInt" to skinInfo?.getCardDesColorInt(),
            "textLineColorInt" to skinInfo?.getTextLineColorInt(),
            "emptyPic" to skinInfo?.skinType
        )
    }

    /**
     * Action 实现
     */
    class BackgroundColorAction : SkinAction<View, Any?> {
        override fun apply(v: View, value: Any?) {
            // Null leaves the background untouched; a non-Int value throws and the binding is
            // skipped.
            val colorInt = value as Int?
            if (colorInt != null) {
                v.setBackgroundColor(colorInt)
            }
        }
    }

    class TextColorAction : SkinAction<View, Any?> {
        override fun apply(v: View, value: Any?) {
            // Throws for a view that is not a TextView, so the binding only works on text views.
            val textView = v as TextView
            val colorInt = value as Int?
            if (colorInt != null) {
                textView.setTextColor(colorInt)
            }
        }
    }

    class LineColorAction : SkinAction<View, Any?> {
        override fun apply(v: View, value: Any?) {
            val underlined = v as UnderlinedTextView
            // Unlike the other colour actions, null is passed on as 0, so a missing value still
            // overwrites the line colour.
            val colorInt = value as Int?
            underlined.setLineColor(colorInt ?: 0)
        }
    }

    class TabColorAction : SkinAction<View, Any?> {
        override fun apply(v: View, value: Any?) {
            val textView = v as TextView
            val colors = value as List<*>?
            if (colors != null && colors.size == 2) {
                // Only a tag exactly equal to Boolean true picks colors[0]; any other tag,
                // including null, picks colors[1].
                if (textView.tag == true) {
                    // Casting to Number accepts any numeric element type, not just Int.
                    textView.setTextColor((colors[0] as Number).toInt())
                } else {
                    textView.setTextColor((colors[1] as Number).toInt())
                }
            }
        }
    }

    class BackgroundTintAction : SkinAction<View, Any?> {
        override fun apply(v: View, value: Any?) {
            // Null removes the background tint, so a missing value clears any earlier skin tint
            // instead of keeping it.
            v.setBackgroundTintList(value as ColorStateList?)
        }
    }

    class ImageTintAction : SkinAction<View, Any?> {
        /**
         * As with the background tint, null removes the image tint.
         */
        override fun apply(v: View, value: Any?) {
            (v as ImageView).setImageTintList(value as ColorStateList?)
        }
    }

    class EmptyPicAction : SkinAction<View, Any?> {
        override fun apply(v: View, value: Any?) {
            val imageView = v as ImageView
            // An id produced by EmptyPicConverter; null means the field was absent and the image
            // is left alone.
            val skinTypeRes = value as Int?
            if (skinTypeRes == null) return
            imageView.setImageDrawable(ContextCompat.getDrawable(imageView.context, skinTypeRes))
            val params = imageView.layoutParams
            // Size depends on locale: 328×365 dp for Chinese, 310×416 dp otherwise, converted to
            // pixels on the layout params in place.
            params.width = if (LocaleUtils.isChinese()) UiUtils.dpToPx(328) else UiUtils.dpToPx(310)
            params.height = if (LocaleUtils.isChinese()) UiUtils.dpToPx(365) else UiUtils.dpToPx(416)
        }
    }

    /**
     * Converter 实现
     */
    class ColorConverter : SkinConverter<Any> {
        /**
         * An Int passes through unchanged. Anything else is parsed from its toString, so "#FF0000"
         * becomes 0xFFFF0000.
         */
        override fun convert(value: Any): Any? {
            return try {
                when (value) {
                    is Int -> value
                    else -> Color.parseColor(value.toString())
                }
            } catch (e: Exception) {
                throw e
            }
        }
    }

    class ColorStateListConverter : SkinConverter<Any> {
        /**
         * Builds a single-colour list that applies the same colour in every state.
         */
        override fun convert(value: Any): Any? {
            return try {
                when (value) {
                    is Int -> ColorStateList.valueOf(value)
                    else -> ColorStateList.valueOf(Color.parseColor(value.toString()))
                }
            } catch (e: Exception) {
                throw e
            }
        }
    }

    class ListConverter : SkinConverter<Any> {
        override fun convert(value: Any): Any? {
            // Throws ClassCastException for a non-List; element types are not checked here.
            return value as List<*>
        }
    }

    class EmptyPicConverter : SkinConverter<Any> {
        override fun convert(value: Any): Any {
            // A value that is not a SkinType falls back to the light Chinese image whatever the
            // locale.
            if (value !is SkinType) return R.drawable.iv_solvira_room_list_empty
            return when (value) {
                // These three skin types always use the dark image, ignoring isDarkTheme.
                SkinType.DARK_SKIN, SkinType.DEEP_BLUE_SKIN, SkinType.JUNGLE_SKIN -> {
                    if (LocaleUtils.isChinese()) {
                        R.drawable.iv_solvira_room_list_empty_dark
                    } else {
                        R.drawable.iv_solvira_room_list_empty_dark_en
                    }
                }
                // Only the default skin follows the system dark theme, then the locale.
                SkinType.DEFAULT_SKIN -> {
                    if (LocaleUtils.isChinese()) {
                        if (isDarkTheme) {
                            R.drawable.iv_solvira_room_list_empty_dark
                        } else {
                            R.drawable.iv_solvira_room_list_empty
                        }
                    } else {
                        if (isDarkTheme) {
                            R.drawable.iv_solvira_room_list_empty_dark_en
                        } else {
                            R.drawable.iv_solvira_room_list_empty_en
                        }
                    }
                }
                else -> {
                    // Any other skin type gets the light image, chosen by locale.
                    if (LocaleUtils.isChinese()) {
                        R.drawable.iv_solvira_room_list_empty
                    } else {
                        R.drawable.iv_solvira_room_list_empty_en
                    }
                }
            }
        }
    }
}
