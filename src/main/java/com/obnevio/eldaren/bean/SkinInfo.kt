/*
 * Turns a skin's colours into ints. Each getter parses its matching colour string only when the
 * skin is not DEFAULT_SKIN and that string is set. Otherwise it falls back to a colour resource.
 * Resources are resolved against the held activity when there is one, and against the application
 * context when there is not.
 */
package com.obnevio.eldaren.bean

import android.graphics.Color
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.evernote.Evernote
import com.obnevio.eldaren.R
import com.obnevio.utils.ActivityHolder

@Keep
class SkinInfo {
    /**
     * With DEFAULT_SKIN, every string field below is ignored; any other type uses each string that
     * is non-null.
     */
    var skinType: SkinType = SkinType.DEFAULT_SKIN
    /**
     * Each string goes to Color.parseColor, which accepts forms such as #RRGGBB or #AARRGGBB and
     * throws IllegalArgumentException on anything else.
     */
    var backgroundColor: String? = null
    var cardBackgroundColor: String? = null  //卡片的背景
    var cardTitleColor: String? = null //卡片标题
    var cardDesColor: String? = null  //卡片描述
    var cardFontColor: String? = null  //卡片内容
    var fontColor: String? = null   //字体颜色
    var selectFontColor: String? = null //选中的字体颜色
    var textLineColor: String? = null   //线条颜色

    /**
     * Prefers the current activity so the resource is resolved with that activity's theme. It
     * falls back to the app context when ActivityHolder holds no activity.
     */
    private fun getColor(colorRes: Int): Int {
        return ActivityHolder.getInstance().activity?.let {
            ContextCompat.getColor(it, colorRes)
        } ?: ContextCompat.getColor(Evernote.getAppContext(), colorRes)
    }

    /**
     * Example: DARK_SKIN with backgroundColor "#000000" returns the parsed black. DEFAULT_SKIN, or
     * a null backgroundColor, returns R.color.eldaren_skin_background_color. Every getter below
     * follows this same rule with its own field and resource.
     */
    fun getBackgroundColorInt(): Int {
        return if (skinType != SkinType.DEFAULT_SKIN && backgroundColor != null) {
            Color.parseColor(backgroundColor)
        } else {
            getColor(R.color.eldaren_skin_background_color)
        }
    }

    fun getCardBackgroundColorInt(): Int? {
        return if (skinType != SkinType.DEFAULT_SKIN && cardBackgroundColor != null) {
            Color.parseColor(cardBackgroundColor)
        } else {
            getColor(R.color.eldaren_skin_card_background_color)
        }
    }

    fun getCardDesColorInt(): Int {
        return if (skinType != SkinType.DEFAULT_SKIN && cardDesColor != null) {
            Color.parseColor(cardDesColor)
        } else {
            getColor(R.color.eldaren_skin_card_des_color)
        }
    }

    fun getCardFontColorInt(): Int {
        return if (skinType != SkinType.DEFAULT_SKIN && cardFontColor != null) {
            Color.parseColor(cardFontColor)
        } else {
            getColor(R.color.eldaren_skin_card_font_color)
        }
    }

    fun getCardTitleColorInt(): Int {
        return if (skinType != SkinType.DEFAULT_SKIN && cardTitleColor != null) {
            Color.parseColor(cardTitleColor)
        } else {
            getColor(R.color.eldaren_skin_card_title_color)
        }
    }

    fun getFontColorInt(): Int {
        return if (skinType != SkinType.DEFAULT_SKIN && fontColor != null) {
            Color.parseColor(fontColor)
        } else {
            getColor(R.color.eldaren_skin_font_color)
        }
    }

    fun getSelectFontColorInt(): Int {
        return if (skinType != SkinType.DEFAULT_SKIN && selectFontColor != null) {
            Color.parseColor(selectFontColor)
        } else {
            getColor(R.color.eldaren_skin_select_font_color)
        }
    }

    fun getTextLineColorInt(): Int {
        return if (skinType != SkinType.DEFAULT_SKIN && textLineColor != null) {
            Color.parseColor(textLineColor)
        } else {
            getColor(R.color.eldaren_skin_text_line_color)
        }
    }
}
