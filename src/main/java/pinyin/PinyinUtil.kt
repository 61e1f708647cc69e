package pinyin

import android.icu.text.Transliterator

/** Pinyin spelling of Chinese text, for sorting and grouping tags by their initial letter. */
object PinyinUtil {
    private val toLatin: Transliterator by lazy { Transliterator.getInstance("Han-Latin; Latin-ASCII") }

    /**
     * [text] with each Chinese character replaced by its pinyin (without tones) followed by
     * [separator]; other characters stay as they are.
     */
    @JvmStatic
    fun toPinyin(text: String?, separator: String): String {
        if (text.isNullOrEmpty()) return ""
        val out = StringBuilder()
        for (ch in text) {
            if (Character.UnicodeScript.of(ch.code) == Character.UnicodeScript.HAN) {
                out.append(toLatin.transliterate(ch.toString())).append(separator)
            } else {
                out.append(ch)
            }
        }
        return out.toString()
    }
}
