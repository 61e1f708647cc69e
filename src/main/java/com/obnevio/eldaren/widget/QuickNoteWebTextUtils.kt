/*
 * Turns note markup into styled text. Capsule tags become coloured, clickable ranges wrapped in
 * the eldaren_underline_kg string, and keywords are coloured wherever they appear.
 * buildCapsuleText renders the markup with Html.fromHtml. It then parses the raw markup to learn
 * which span texts are tags and what their ids are, and finds those texts in order in the rendered
 * string.
 */
package com.obnevio.eldaren.widget

import android.content.Context
import android.content.Intent
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.evernote.android.room.entity.SolviraTagRecord
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.SolviraProxyActivity
import com.obnevio.eldaren.util.EldarenTracker
import logging.Logger2 as Logger
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.io.StringReader
import java.util.regex.Matcher
import java.util.regex.Pattern

object QuickNoteWebTextUtils {

    /**
     * enml转普通html
     */
    fun convertImgTags(
        htmlContent: String,
        replacement: String,
    ): String {
        // Replaces each img tag whose style attribute comes first and begins with an --en-type
        // declaration. The lazy parts stop at the first semicolon and then at the first closing
        // bracket, and other img tags are left unchanged.
        return htmlContent.replace(
            Regex("<img(\\s*)style\\s*=\\s*(\"|\')\\s*--en-type\\s*:\\s*(.*?)(\\s*);(\\s*)[^>]*?>"),
            replacement,
        )
    }

    /**
     * Plain text in which each highlight is coloured like a capsule keyword: literal matches,
     * case ignored, duplicates dropped.
     */
    fun buildHighlightText(context: Context, text: String, highlights: List<String>? = null): SpannableStringBuilder {
        val ssb = SpannableStringBuilder(text)
        highlights?.distinct()?.forEach {
            // Each find resumes after the previous match, so matches of one keyword never overlap,
            // but spans from different keywords may.
            val matcher: Matcher = Pattern.compile("(?i)${Pattern.quote(it)}").matcher(ssb)
            while (matcher.find()) {
                ssb.setSpan(ForegroundColorSpan(
                    ContextCompat.getColor(context, R.color.solvira_capsule_text_color)),
                    matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return ssb
    }

    /**
     * 将enml转为sp，并将胶囊处理成胶囊
     * @param enml String
     * @return SpannableStringBuilder
     */
    fun buildCapsuleText(
        context: Context,
        enml: String,
        tagRecords: ArrayList<SolviraTagRecord>? = null,
        keywordList: List<String>? = null,
    ): SpannableStringBuilder {
        val span: Spanned = Html.fromHtml(enml, Html.FROM_HTML_MODE_COMPACT)
        val trimmedSpan: CharSequence = span.trim()
        // All indexes below refer to this trimmed copy.
        val ssb = SpannableStringBuilder(trimmedSpan)

        // Search start for the next capsule. Moving it past each handled tag makes repeated tag
        // names match successive occurrences in order.
        var startIndex = 0
        val capList = getCapsuleListFromEnml(enml)
        val underline = context.getString(R.string.eldaren_underline_kg)
        capList.forEach {
            val text = it.tagName
            val tagId = it.tagId

            val start = ssb.indexOf(text, startIndex)
            // A tag name not found after startIndex is skipped without moving startIndex.
            if (start < 0) return@forEach
            ssb.replace(start, start + text.length, "$underline$text$underline")
            // Searched again after the insert. The name normally now sits the underline string's
            // length further right, and startIndex moves to its end; with a two-character
            // underline string, a name at 5 moves to 7.
            val screenStart = ssb.indexOf(text, startIndex)
            val screenEnd = screenStart + text.length
            startIndex = screenEnd
            ssb.setSpan(RoundedColorSpan(
                ContextCompat.getColor(context, R.color.solvira_capsule_text_color)),
                screenStart, screenEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.setSpan(TagClickSpan(tagId, context, tagRecords), screenStart, screenEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        }
        // Runs on the final text, after all underline inserts, so its ranges are not shifted.
        keywordList?.distinct()?.forEach {
            // 匹配标签文本，无论大小写，去重
            val pattern = Pattern.compile("(?i)${Pattern.quote(it)}")
            val matcher: Matcher = pattern.matcher(ssb)
            while (matcher.find()) {
                val st = matcher.start()
                val ed = matcher.end()
                ssb.setSpan(ForegroundColorSpan(
                    ContextCompat.getColor(context, R.color.solvira_capsule_text_color)),
                    st, ed, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return ssb
    }

    /**
     * Collects text and tag id pairs from the markup in document order. A span's style must set
     * --en-type to tag and give --en-tagId, and the first text event after it supplies the name.
     * Any parse error is logged and the pairs found so far are returned.
     */
    private fun getCapsuleListFromEnml(content: String): ArrayList<CapsuleBean> {
        var tagType: String?
        val capsuleBeanList = arrayListOf<CapsuleBean>()
        try {
            val factory: XmlPullParserFactory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val xpp: XmlPullParser = factory.newPullParser()
            xpp.setInput(StringReader(content))
            var eventType = xpp.eventType
            var currentTag: String? = ""
            var currentTagValue: String? = ""

            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        currentTag = xpp.name
                        val attrCnt = xpp.attributeCount
                        for (i in 0 until attrCnt) {
                            if (xpp.name == "span"
                                && xpp.getAttributeName(i) == "style") {
                                val attr = xpp.getAttributeValue(i)

                                tagType = extractAttributeValue("--en-type", attr)
                                if (tagType == "tag") {
                                    currentTagValue = extractAttributeValue("--en-tagId", attr)
                                }
                            }
                        }
                    }
                    XmlPullParser.TEXT -> {
                        if (currentTag == "span") {
                            if (!currentTagValue.isNullOrEmpty()) {
                                val tagName = xpp.text
                                if (tagName.isNotEmpty() && currentTagValue.isNotEmpty()) {
                                    capsuleBeanList.add(CapsuleBean(tagName, currentTagValue))
                                }
                            }
                        }
                        // Cleared after every text event, so only the first text after a tag span
                        // is paired with its id.
                        currentTagValue = null
                    }
                    else -> {

                    }
                }
                eventType = xpp.next()
            }
        } catch (throwable: Throwable) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "QuickNoteWebTextUtils getCapsuleListFromEnml error ${throwable.message}")
            }
        }
        return capsuleBeanList
    }

    private fun extractAttributeValue(attributeName: String, input: String): String? {
        // Matches the name, a colon with optional spaces, and a run of letters, digits, | and -.
        // For example, '--en-type : tag;' gives 'tag'. Returns null when the name is absent.
        val regex = Regex("$attributeName[\\s]*[:][\\s]*[A-Za-z0-9|-]*")
        val matchResult = regex.find(input)

        return matchResult?.run {
            val str = this.value
            val strArr = str.split(":")
            strArr[1].trim()
        }
    }

    /**
     * Its own type sets capsule text apart from keyword highlights, which use plain
     * ForegroundColorSpan.
     */
    class RoundedColorSpan(
        color: Int
    ) : ForegroundColorSpan(color)

    class TagClickSpan(
        private val tagId: String,
        private val context: Context,
        private val tagList: ArrayList<SolviraTagRecord>?,
    ) : ClickableSpan() {

        /**
         * Nothing happens with a null or empty tag list, or when no record has this id. With
         * duplicate ids, the last matching record's getMaxLevelTag value wins.
         */
        override fun onClick(widget: View) {
            if (!tagList.isNullOrEmpty()) {
                val goSolviraMain = Intent(context, SolviraProxyActivity::class.java)
                goSolviraMain.putExtra("data_type", 3)
                tagList.forEach {
                    if (it.id == tagId) {
                        goSolviraMain.putExtra("solvira_label", it.getMaxLevelTag())
                    }
                }

                if (goSolviraMain.hasExtra("solvira_label")) {
                    context.startActivity(goSolviraMain)
                    EldarenTracker.sendEvent(
                        "indexclick",
                        "child_tag_click",
                        null,
                    )
                }
            }
        }

        /**
         * super is not called, so the text keeps its span colour instead of the link colour, and
         * no underline is drawn.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }
}
