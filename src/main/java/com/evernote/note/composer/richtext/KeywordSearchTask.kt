/*
 * Looks up the search keywords for the open note off the main thread and asks the editor bridge to
 * find them. doInBackground builds the payload: the keyword string plus, for each highlightable
 * image with a region, one match per attachment in that image's group. onPostExecute sends the
 * payload as a FIND command; in the unified editor the bridge's reply also drives an ACCENTUATE
 * command before reaching the caller's callback. The callback gets null when there are no keywords
 * or no bridge.
 */
package com.evernote.note.composer.richtext

import android.os.AsyncTask
import android.text.TextUtils
import callback.ResultCallback
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.ui.JSKeywordSearchInfo
import com.evernote.util.JsonBuilder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class KeywordSearchTask(private val composer: RichTextComposerCe, private val searchText: String, private val callback: ResultCallback<Any?>) :
    AsyncTask<Void, Void, JsonBuilder?>() {
    /**
     * Assigned only in doInBackground, so reading it before that throws.
     */
    private lateinit var keywordSearch: JSKeywordSearchInfo

    override fun doInBackground(vararg params: Void?): JsonBuilder? {
        keywordSearch = JSKeywordSearchInfo(composer.noteSource.account, composer.activity.contentResolver)
        keywordSearch.init(composer.noteSource.searchQuery(), searchText)
        val keywordString = keywordSearch.keywordString
        // TextUtils.isEmpty covers both null and ""; a null result makes onPostExecute skip the
        // bridge and pass null to the callback.
        if (TextUtils.isEmpty(keywordString)) {
            return null
        }
        val json = JsonBuilder.create()
        json.put("value", keywordString)
        json.put("highlight", "all")
        val resourceHighlightableImages: List<String> = keywordSearch.resourceHighlightableImages
        // The "resourceMatches" key appears only when at least one image is highlightable.
        if (!resourceHighlightableImages.isEmpty()) {
            val resourceMatches = JSONArray()
            json.put("resourceMatches", resourceMatches)
            for (hash in resourceHighlightableImages) {
                // Images without a highlighted region add no match.
                val o = keywordSearch.getHighlightedRegion(hash)
                if (o != null) {
                    val attachmentList = composer.attachmentList
                    if (attachmentList != null) {
                        if (attachmentList.getAttachmentsForGroup(hash) != null) {
                            for (attachment in attachmentList.getAttachmentsForGroup(hash)) {
                                try {
                                    // A non-DraftResource attachment throws here and is skipped by
                                    // the generic catch below.
                                    val dr: DraftResource = attachment as DraftResource
                                    val obj = JsonBuilder.create()
                                    // Reparsing gives each attachment its own copy, so removing
                                    // "highlight" never changes o or the other entries.
                                    val region = JSONObject(o.toString())
                                    // The region's "highlight" value moves under reco.items, e.g.
                                    // {"highlight":[…],…} becomes
                                    // {…,"reco":{"items":[…],"width":w,"height":h}}.
                                    val oo = region.remove("highlight")
                                    obj.put("items", oo)
                                    obj.put("width", dr.mWidth)
                                    obj.put("height", dr.mHeight)
                                    region.put("reco", obj.json)
                                    resourceMatches.put(region)
                                } catch (e: JSONException) {
                                    RichTextComposerCe.LOGGER.error("Can't generate reco object", e)
                                } catch (e: Exception) {
                                    RichTextComposerCe.LOGGER.error("Other exception: ", e)
                                }
                            }
                        }
                    }
                }
            }
        }
        return json
    }

    override fun onPostExecute(result: JsonBuilder?) {
        if (result != null && composer.isBridgeAvailable()) {
            val cb: ResultCallback<Any?>
            // The reply is expected to be a JSON string with an "items" array and an int "index".
            if (composer.isUnifiedEditor) {
                cb = object : ResultCallback<Any?> {
                    override fun accept(s: Any?) {
                        val results = s as String
                        try {
                            val resultsJson = JSONObject(results)
                            val params = JsonBuilder.create()
                            // Existing accentuation is cleared before the new boxes are drawn.
                            params.put("clearFirst", true)
                            params.put("boxes", resultsJson.getJSONArray("items"))
                            params.put("selectedBoxIndex", resultsJson.getInt("index"))
                            val command = CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.ACCENTUATE)
                            command.setData(params)
                            composer.bridge.execute(command, true, null)
                        } catch (e: JSONException) {
                            RichTextComposerCe.LOGGER.error("Can't parse returned search results", e)
                        }
                        // Forwarded even if the reply could not be parsed.
                        callback.accept(s)
                    }
                }
            } else {
                cb = callback
            }

            val findCommand = CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.FIND)
            findCommand.setData(result)
            composer.bridge.executeWithCallback(findCommand, true, cb)
        } else {
            // Reached when there are no keywords or the bridge is unavailable.
            callback.accept(null)
        }

    }
}
