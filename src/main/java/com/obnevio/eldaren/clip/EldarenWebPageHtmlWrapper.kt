/*
 * Packs a clipped web page into stored HTML and unpacks it again. parseHtml splits the page into
 * its visible HTML and a base64-encoded serialize block, which it decodes to text. wrap and
 * wrapSerialize reverse that step, putting the re-encoded block after the HTML. wrap also puts the
 * page inside the eldaren-main div and can put a summary card, filled from the summary response,
 * in front of it.
 */
package com.obnevio.eldaren.clip

import com.evernote.android.ce.eldaren.SaveHtmlEvent
import com.evernote.util.Base64Codec
import com.obnevio.eldaren.repository.network.body.GetSolviraSummaryResponse

object EldarenWebPageHtmlWrapper {

    const val TAG_SERIALIZE_START = "<serialize>"
    const val TAG_SERIALIZE_END = "</serialize>"

    /**
     * Returns the whole input as html with an empty serialize string unless the input holds the
     * end tag and splitting on the start tag gives exactly two parts.
     */
    fun parseHtml(htmlContent: String): SaveHtmlEvent {
        if (htmlContent.contains(TAG_SERIALIZE_END)) {
            val splitList = htmlContent.split(TAG_SERIALIZE_START)
            // Example: "<p>a</p><serialize>X</serialize>tail" gives html "<p>a</p>" and serialize
            // decoded from X, and "tail" is dropped. Two start tags give three parts and an end
            // tag with no start tag gives one, so both cases keep the whole input as html.
            return if (splitList.size == 2) {
                // A null result from the decoder becomes an empty serialize string.
                SaveHtmlEvent(
                    splitList[0],
                    Base64Codec.decodeBase64(splitList[1].substringBefore(TAG_SERIALIZE_END))
                        ?: ""
                )
            } else {
                SaveHtmlEvent(htmlContent, "")
            }
        } else {
            return SaveHtmlEvent(htmlContent, "")
        }
    }

    /**
     * Output is an optional summary div and a newline, then the html inside the eldaren-main
     * div, then any serialize block re-encoded.
     */
    fun wrap(htmlContent: String, imgNum: Int, response: GetSolviraSummaryResponse?): String {
        val stringBox = StringBuilder()
        // The card is added only when a response is given, reports a summary and carries
        // summaryData. Otherwise the output starts with the main div.
        if (response != null && response.hasSummary()) {
            val summaryData = response.summaryData
            if (summaryData != null) {
                // $1 to $4 become the first summary entry (or empty text), the word count, imgNum
                // and the read time. For example, imgNum 3 puts "3" where $3 stood.
                stringBox.append(
                    getSummaryDiv()
                        .replace("$1", response.summaryData.summary?.firstOrNull() ?: "")
                        .replace("$2", response.wordsNumber.toString())
                        .replace("$3", imgNum.toString())
                        .replace("$4", summaryData.readTime.toString())
                ).append("\n")
            }
        }
        // The input is split first so its serialize block ends up outside the main div. The block
        // is encoded again below so that parseHtml can read the result back.
        val saveHtmlEvent = parseHtml(htmlContent)
        return if (saveHtmlEvent.serialize.isEmpty()) {
            stringBox.append("<div id=\"eldaren-main\">${saveHtmlEvent.html}</div>").toString()
        } else {
            stringBox.append("<div id=\"eldaren-main\">${saveHtmlEvent.html}</div>")
                .append("<serialize>${Base64Codec.encodeBase64(saveHtmlEvent.serialize)}</serialize>")
                .toString()
        }
    }

    /**
     * Does the reverse of parseHtml without the wrapping div: it returns html alone when serialize
     * is empty, or else html followed by the encoded block between the serialize tags.
     */
    fun wrapSerialize(saveHtmlEvent: SaveHtmlEvent): String {
        return if (saveHtmlEvent.serialize.isEmpty()) {
            saveHtmlEvent.html
        } else {
            StringBuilder()
                .append(saveHtmlEvent.html)
                .append("<serialize>${Base64Codec.encodeBase64(saveHtmlEvent.serialize)}</serialize>")
                .toString()
        }
    }

    /**
     * In this fixed card template each of $1 to $4 occurs once and is filled in by wrap.
     */
    private fun getSummaryDiv(): String {
        return "<div id=\"eldaren-summary\" style=\"margin-bottom:12px;border-radius:10px;overflow:hidden;user-select:none;border:1px solid #f8f9f9;\"><div style=\"padding:14px 15px 6px;text-align:start;background-color:#f8f9f9;margin-bottom:0\"><span style=\"font-family:-webkit-standard;\"><span style=\"font-size:15px;\"><span style=\"color:#27C8CF;\"><span style=\"background-color:#f8f9f9;\">智能摘要</span></span></span></span></div><div style=\"padding:0px 15px;text-align:start;background-color:#f7f7f7;margin-top:0;margin-bottom:0;letter-spacing:1px;line-height:30px;overflow:auto;max-height:140px;\"><span style=\"font-family:-webkit-standard;\"><span style=\"font-size:14px;\"><span style=\"color:#282829\"><span style=\"background-color:#f8f9f9;\">$1</span></span></span></span></div><div style=\"padding: 8px 15px 10px 15px;margin-top:0;text-align:start;background-color:#f8f9f9;\"><span style=\"font-family:-webkit-standard;\"><span style=\"font-size:14px;color:#CACCD0;\"><span>原文约 </span><span>$2</span><span> 字 </span><span> | </span><span>图片 </span><span>$3</span><span> 张</span><span style=\"white-space:pre\"> | </span><span>建议阅读 </span><span>$4</span><span> 分钟</span></span></span></div><div style=\"padding:0 15px;background-color:#f7f7f7;color:#757779;\" class=\"operation\"><div style=\"display:flex;justify-content:space-between;align-items:center;border-top:1px solid rgba(202,204,208,0.6);padding:15px 0;font-size:14px;\"><span>是否对您有帮助？</span><div style=\"flex-shrink:0\"><span style=\"padding:5px 17px;background-color:#ffffff;border-radius:14px;cursor:pointer;\" id=\"op-yes-btn\">😊&nbsp;是的</span><span style=\"margin-left:20px;padding:5px 17px;background-color:#ffffff;border-radius:14px;cursor:pointer;\" id=\"op-no-btn\">😐&nbsp;没有</span></div></div></div></div>"
    }
}
