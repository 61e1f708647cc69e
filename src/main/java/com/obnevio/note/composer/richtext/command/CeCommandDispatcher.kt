/*
 * Turns editor actions into command objects and sends them to the `editor` controller, which must
 * be assigned before any call. While `editor` is null, calls that return nothing do nothing, and
 * the query methods answer with an empty or default value. Fire-and-forget methods use shared
 * helpers that build a `CeJavascriptCommand.Builder`, attach an optional JSON or string payload
 * and call `execute`. Query methods register a `ResultCallback` and parse the string reply, either
 * into attachments or, inside coroutines, into comment-thread beans with Gson. Suspend functions
 * wrap their work in `runCatching`, so any failure surfaces as null or 0 instead of an exception.
 */
package com.obnevio.note.composer.richtext.command

import android.content.Context
import android.text.TextUtils
import android.util.Log
import callback.ResultCallback
import com.evernote.android.ce.event.Font
import com.evernote.help.FeatureDiscoveryHelper
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand.*
import com.evernote.note.composer.richtext.ce.EditorController
import com.evernote.note.composer.richtext.ce.requestCommand
import com.evernote.note.composer.richtext.ce.beans.AddThreadInfo
import com.evernote.note.composer.richtext.ce.beans.AllThreadInfo
import com.evernote.note.composer.richtext.ce.beans.Comment
import com.evernote.note.composer.richtext.ce.beans.CommentQuoteStatus
import com.evernote.note.composer.richtext.ce.beans.CommentThread
import com.evernote.note.composer.richtext.ce.beans.EditCommentInfo
import com.evernote.note.composer.richtext.ce.beans.ReplyThreadInfo
import com.evernote.note.composer.richtext.ce.beans.YSelectionInfo
import com.evernote.util.JsonBuilder
import com.google.gson.Gson
import com.obnevio.supernote.latex.LatexCommand
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger2 as Logger
import org.json.JSONArray
import org.json.JSONObject
import app.util.ConvertUtils

class CeCommandDispatcher (private val mContext: Context) {
    private val gson = Gson()


    /**
     * Target of every command; it is read on each call, so replacing it or setting it to null
     * takes effect immediately for later calls.
     */
    var editor: EditorController?=null
    /**
     * Sends a bare command with no payload, forceSync true and no result callback; `actionLabel`
     * is not read here.
     */
    private fun dispatchCommand(command: CeCommand, actionLabel: String) {
        editor?.run {
            execute(CeJavascriptCommand.Builder(command), true,null)
        }
    }

    /**
     * A non-empty `toastMessage` is recorded as a used feature key before the command is sent; an
     * empty key skips only that step, and the command is still sent.
     */
    private fun dispatchCommandWithToast(command: CeCommand, actionLabel: String, toastMessage: String) {
        if (toastMessage.isNotEmpty()) {
            FeatureDiscoveryHelper.markUsed(mContext, toastMessage)
        }
        dispatchCommand(command, actionLabel)
    }

    /**
     * `payload` is attached with `setRawData`, not `setData`, so callers here hand over a string
     * that is already serialized JSON.
     */
    private fun dispatchCommandWithPayload(command: CeCommand, payload: String) {
        editor?.run {
            val commandBuilder = CeJavascriptCommand.Builder(command)
            commandBuilder.setRawData(payload)
            execute(commandBuilder, true,null)
        }
    }

    /**
     * A null `data` leaves the builder without a payload, which is how commands that take no
     * argument are sent; `callback` is not forwarded, and `execute` always receives null.
     */
    private fun dispatch(command: CeCommand, data: Any? = null, forceSync: Boolean = true, callback: ResultCallback<*>? = null) {
        editor?.execute(CeJavascriptCommand.Builder(command).apply {
            if (data != null) {
                setData(data)
            }
        }, forceSync, null)
    }

    /**
     * `action.value` becomes the "type" field, so insert and update share one payload layout and
     * differ only in that field.
     */
    private fun fireBookmarkAction(action: BookmarkAction, link: String, favicon: String, title: String, description: String, imageUrl: String, hash: String) {
        dispatch(CeCommand.BOOKMARK, JsonBuilder.create().run {
            put("type", action.value)
            put("url", link)
            put("icon", favicon)
            put("title", title)
            put("description", description)
            put("thumbnail", imageUrl)
            put("hash", hash)
            this
        })
    }



    /* component methods start */

    fun activateApp(appInfo: String) = dispatchCommandWithPayload(ACTIVATE_APP, appInfo)

    fun resolveFormDialog(json: String) = dispatchCommandWithPayload(RESOLVE_FORM_DIALOG, json)

    /**
     * Without `need_ext` the command carries no data at all, and the three `with*` flags are
     * ignored; the reply goes to a `NamedResultCallback` labelled "Copy".
     */
    fun copy(withHtml: Boolean = true, withResources: Boolean = true, withPlain: Boolean = true, need_ext: Boolean = false) {
        editor?.run {

            val commandBuilder = CeJavascriptCommand.Builder(COPY)
            if (need_ext) {
                commandBuilder.setData(clipboardFlags(withHtml, withResources, withPlain))
            }
            executeWithExtra(commandBuilder, true, NamedResultCallback<Any>("Copy"))
        }
    }

    /** The parts of the selection that copy and cut put on the clipboard. */
    private fun clipboardFlags(withHtml: Boolean, withResources: Boolean, withPlain: Boolean) =
        JsonBuilder.create().let {
            // "fullhtml" is always 0, and the other three flags map true to 1 and false to 0; e.g.
            // withHtml=true, withResources=false, withPlain=true gives
            // {"fullhtml":0,"html":1,"resources":0,"plain":1}.
            it.put("fullhtml", 0)
            it.put("html", if (withHtml) 1 else 0)
            it.put("resources", if (withResources) 1 else 0)
            it.put("plain", if (withPlain) 1 else 0)
            it
        }

    /**
     * Mirrors `copy`, reusing the same flag object and labelling its callback "Cut".
     */
    fun cut(withHtml: Boolean = true, withResources: Boolean = true, withPlain: Boolean = true, need_ext: Boolean = false) {
        editor?.run {
            val commandBuilder = CeJavascriptCommand.Builder(CeCommand.CUT)
            if (need_ext) {
                commandBuilder.setData(clipboardFlags(withHtml, withResources, withPlain))
            }
            executeWithExtra(commandBuilder, true, NamedResultCallback<Any>("Cut"))
        }
    }

    fun paste(text : String) {
        editor?.run {
            val commandBuilder = CeJavascriptCommand.Builder(PASTE)

            // The text is attached with `setData`, unlike the raw-string payload helper.
            commandBuilder.setData(text)

            execute(commandBuilder,true, null)
        }
    }

    fun removeFormat() = dispatch(REMOVE_FORMAT)

    fun setFontSize(fontSize: String) = dispatch(FONT_SIZE, fontSize)

    fun setForeColor(color: String) = dispatch(FORE_COLOR, color)

    /**
     * `pos` selects the smart table and `column` the header index; the other smart-table column
     * methods below share this pos/column pair.
     */
    fun setSmartTableColumnForeColor(pos: Int, index: Int, foreColor: String) = dispatch(SMART_TABLE_COLUMN_HEADER_FORE_COLOR, JsonBuilder.create().run {
        put("pos", pos)
        put("column", index)
        put("color", foreColor)
        this
    })

    /**
     * An empty colour is sent as "transparent", so passing "" clears the highlight instead of
     * sending an empty value.
     */
    fun setHighlightColor(color: String) = dispatch(HIGHLIGHT, if (color.isEmpty()) "transparent" else color)

    fun setHeading(heading: CeEditor) = dispatch(HEADING, heading.value)

    /**
     * Reuses the HEADING command with an empty value instead of a separate command.
     */
    fun clearHeading() = dispatch(HEADING, "")

    /**
     * `outdent` and `indent` share the feature key "fd_sublists", so using either one marks it as
     * used.
     */
    fun outdent() = dispatchCommandWithToast(OUTDENT, "indent_left", "fd_sublists")

    fun indent() = dispatchCommandWithToast(INDENT, "indent_right", "fd_sublists")

    fun justifyLeft() = dispatch(JUSTIFY_LEFT)

    fun justifyCenter() = dispatch(JUSTIFY_CENTER)

    fun justifyRight() = dispatch(JUSTIFY_RIGHT)

    fun bold() = dispatchCommand(BOLD, "bold")

    fun italic() = dispatchCommand(CeCommand.ITALIC, "italic")

    fun strikethrough() = dispatchCommand(STRIKETHROUGH, "strikethrough")

    fun underline() = dispatchCommand(UNDERLINE, "underline")

    fun setFontName(fontName: String) = dispatch(FONT_NAME, fontName)

    /**
     * Builds one JSON object per font with keys fontGuid, fontUrl, fontTitle and
     * isPurchaseSeparately, in list order; an empty list sends an empty "fonts" array.
     */
    fun setCloudFontInfo(fonts: ArrayList<Font>) = dispatch(CeCommand.SET_CLOUD_FONT_INFO, JsonBuilder.create().run {
        putOptional("fonts", JSONArray().apply {
            for (i in 0 until fonts.size) {
                put(JSONObject().apply {
                    put("fontGuid", fonts[i].fontGuid)
                    put("fontUrl", fonts[i].url)
                    put("fontTitle", fonts[i].name)
                    put("isPurchaseSeparately", fonts[i].hasPurchase)
                })
            }
        })
        this
    })

    fun setDarkMode(darkModeEnabled: Boolean) = dispatch(DARK_MODE, darkModeEnabled)

    /**
     * Shares the feature key "fd_markup_list" with both list-insertion methods below.
     */
    fun insertTodo() = dispatchCommandWithToast(INSERT_TODO, "checkbox", "fd_markup_list")

    fun formatCode() = dispatch(CeCommand.CODE)

    fun insertCodeBlock() = dispatch(CODE_BLOCK)

    /**
     * The insert-block placement is sent first so the quote is applied at that placement.
     */
    fun blockQuote() {
        placeInsertBlock()
        dispatch(CeCommand.BLOCK_QUOTE)
    }

    fun selectCodeBlockLanguage(index : Int, language: String) =
        dispatch(CODE_BLOCK_LANGUAGE_SELECT, JsonBuilder.create().run {
            put("pos", index)
            put("language", language)
            this
        })

    /**
     * Same order as `blockQuote`: PLACE_INSERT_BLOCK goes out before CALL_OUT.
     */
    fun callOut() {
        dispatch(PLACE_INSERT_BLOCK)
        dispatch(CALL_OUT)
    }

    fun insertUnorderedList() = dispatchCommandWithToast(INSERT_UNORDERED_LIST, "bulleted_list", "fd_markup_list")

    fun insertOrderedList() = dispatchCommandWithToast(INSERT_ORDERED_LIST, "numbered_list", "fd_markup_list")

    fun deactivateSmartTable(pos: Int) = dispatch(SMART_TABLE_DEACTIVE, JsonBuilder.create().run {
        put("pos", pos)
        this
    })

    fun strikeSmartTableColumnHeader(pos: Int, index: Int) = dispatch(SMART_TABLE_COLUMN_HEADER_STRIKE_THROUGH, JsonBuilder.create().run {
        put("pos", pos)
        put("column", index)
        this
    })

    fun boldSmartTableColumnHeader(pos: Int, index: Int) = dispatch(SMART_TABLE_COLUMN_HEADER_BOLD, JsonBuilder.create().run {
        put("pos", pos)
        put("column", index)
        this
    })

    fun underlineSmartTableColumnHeader(pos: Int, index: Int) = dispatch(SMART_TABLE_COLUMN_HEADER_UNDERLINE, JsonBuilder.create().run {
        put("pos", pos)
        put("column", index)
        this
    })

    fun setSmartTableColumnBackgroundColor(pos: Int, index: Int, color: String) = dispatch(SMART_TABLE_COLUMN_HEADER_BACKGROUND_COLOR, JsonBuilder.create().run {
        put("pos", pos)
        put("column", index)
        put("color", color)
        this
    })

    /**
     * A null `alignment` or `name` is passed straight to `JsonBuilder.put`; how that builder
     * treats null is decided there.
     */
    fun alignSmartTableColumn(pos: Int, index: Int, alignment: String?) = dispatch(SMART_TABLE_COLUMN_HEADER_TEXT_ALIGN, JsonBuilder.create().run {
        put("pos", pos)
        put("column", index)
        put("align", alignment)
        this
    })

    fun renameSmartTableColumn(pos: Int, index: Int, name: String?) = dispatch(SMART_TABLE_COLUMN_HEADER_NAME, JsonBuilder.create().run {
        put("pos", pos)
        put("column", index)
        put("name", name)
        this
    })

    fun highlightSmartTableColumn(pos: Int, index: Int, color: String) = dispatch(SMART_TABLE_COLUMN_HEADER_HIGHLIGHT, JsonBuilder.create().run {
        put("pos", pos)
        put("column", index)
        put("color", color)
        this
    })

    fun setSmartTableColumnFontSize(pos: Int, index: Int, fontSize: Int) = dispatch(SMART_TABLE_COLUMN_HEADER_FONT_SIZE, JsonBuilder.create().run {
        put("pos", pos)
        put("column", index)
        put("fontSize", fontSize)
        this
    })

    fun setSmartTableColumnItalic(pos: Int, index: Int) = dispatch(SMART_TABLE_COLUMN_HEADER_ITALICS, JsonBuilder.create().run {
        put("pos", pos)
        put("column", index)
        this
    })

    fun toggleSmartTableStatistics(pos: Int) = dispatch(SMART_TABLE_TOGGLE_STATISTICS, JsonBuilder.create().run {
        put("pos", pos)
        this
    })

    fun showSmartTableMoreAction(pos: Int) = dispatch(SMART_TABLE_MORE_ACTION, JsonBuilder.create().run {
        put("pos", pos)
        this
    })

    fun hideSmartTableMenu() = dispatch(HIDE_SMART_TABLE_MENU)

    fun refreshToolbar() = dispatch(REFRESH_TOOLBAR)

    fun applyQuickBlock() = dispatch(QUICK_BLOCK)

    fun applyQuickStyle() = dispatch(QUICK_STYLE)

    /**
     * `insertTable` and `insertSmartTable` send the same {"rows","columns"} shape and differ only
     * in the command.
     */
    fun insertTable(row: Int, column: Int) = dispatch(INSERT_TABLE, JsonBuilder.create().run {
        put("rows", row)
        put("columns", column)
        this
    })

    fun insertSmartTable(row: Int, column: Int) = dispatch(INSERT_SMART_TABLE, JsonBuilder.create().run {
        put("rows", row)
        put("columns", column)
        this
    })

    /**
     * Placement goes out before the rule, as in `blockQuote`.
     */
    fun insertHorizontalRule() {
        placeInsertBlock()
        dispatchCommand(INSERT_HORIZONTAL_RULE, "horizontal_rule")
    }

    /**
     * Insert sends the serialized string through `setRawData`, while edit and update below pass
     * the same kind of string to `dispatch`, which uses `setData`.
     */
    fun insertMath(latex: String) = dispatchCommandWithPayload(MATH_BLOCK, JsonBuilder.create().run {
        put("type", LatexCommand.INSERT.command)
        put("latex", latex)
        json.toString()
    })

    /**
     * The "type" field carries the LaTeX sub-command, so one MATH_BLOCK command covers insert,
     * edit and update.
     */
    fun editMathBlock(position: Int) = dispatch(MATH_BLOCK, JsonBuilder.create().run {
        put("type", LatexCommand.EDIT.command)
        put("pos", position)
        json.toString()
    })

    fun updateMath(latex: String, position: Int) = dispatch(MATH_BLOCK, JsonBuilder.create().run {
        put("type", LatexCommand.UPDATE.command)
        put("latex", latex)
        put("pos", position)
        json.toString()
    })

    /**
     * The payload is serialized to a string first and then sent raw, e.g. pos=4, blockType="code"
     * gives {"pos":4,"blockType":"code"}.
     */
    fun convertBlock(pos: Int, blockType: String) = dispatchCommandWithPayload(CONVERT_BLOCK, JsonBuilder.create().run {
        put("pos", pos)
        put("blockType", blockType)
        json.toString()
    })

    fun deleteSuperNoteBlock(pos : Int) = dispatch(SUPER_NOTE_BlOCK_DELETE, JsonBuilder.create().run {
        put("pos", pos)
        this
    })

    fun insertTodoList() = dispatch(INSERT_TODOLIST)

    // return a jsonarray which includes element in json format
    // { url: string, hash: string, reference: string }
    fun queryResources(noteGuid: String?,hash: String, reference: String?,  notificationMode: Boolean = true, callback: (List<AttachmentCe>) -> Unit) {
        // Turns the editor's string reply into attachments that match `hash`; a null reply or the
        // literal "undefined" (any case) yields an empty list.
        val jsonTransformCallback = ResultCallback<Any> {
            it as String?
            if (it != null && !"undefined".equals(it, ignoreCase = true)) {
                val list  = ArrayList<AttachmentCe>()
                try {
                    val json = JSONArray(it)

                    val length = json.length()
                    var attachment : AttachmentCe?
                    for (index in 0 until length) {
                        val jsonObject = json.getJSONObject(index)
                        // Entries whose url is the literal string "undefined" are skipped before
                        // any hash check.
                        if(jsonObject.optString("url")=="undefined")
                            continue

                        // `getString` throws when "hash" or "reference" is missing, which jumps to
                        // the catch block and ends the scan early.
                        if(hash == jsonObject.getString("hash")) {
                            val jsonReference = jsonObject.getString("reference")
                            // A null `reference` accepts every reference for the hash; otherwise
                            // it must match exactly. E.g. with hash "a" and reference "r1", an
                            // entry {hash:"a",reference:"r2"} is dropped.
                            if (reference==null || reference==jsonReference) {
                                attachment= AttachmentCe.fromJson(mContext,noteGuid,jsonObject,hash,null)
                                // Attachments with no URI, or whose URI prints as the text "null",
                                // are left out.
                                if(
                                    attachment.uri!=null
                                    && !"null".equals(attachment.uri.toString())
                                ) {
                                    list.add(attachment)
                                }
                            }
                        }
                    }
                }catch (t: Throwable) {
                    // Parse errors are logged at priority 6 and swallowed; the callback below
                    // still runs with the entries collected before the failure.
                    Logger.log(6, null, t, null)
                }
                callback(list)
            } else {
                callback(ArrayList<AttachmentCe>())
            }
        }

        editor?.run {
            val commandBuilder = CeJavascriptCommand.Builder(RESOURCES)
            // `notificationMode` is passed as the second `executeWithExtra` argument, the spot
            // other calls fill with true.
            executeWithExtra(commandBuilder,notificationMode, jsonTransformCallback)
        } ?: callback(ArrayList<AttachmentCe>())
    }



    /**
     * update resources that exists in editor with their full info
     *
     */
    fun updateResources(attachments: List<AttachmentCe>, needToUpdateUrl: Boolean, animated: Boolean, isUploadStateUpdate: Boolean, displayName: String? = null) {
        // Each attachment becomes one "update" entry, and all entries go to the editor in a single
        // RESOURCES command.
        val jsonArray = JSONArray()
        for (resource in attachments) {

            // The resource hash is turned into a string by `ConvertUtils.hashToString` before
            // serialization; the three flags are passed straight to `toJson`.
            var json: org.json.JSONObject = resource.toJson(ConvertUtils.hashToString(resource.mResourceHash), needToUpdateUrl, animated, isUploadStateUpdate).json
            // A null JSON result skips that attachment entirely.
            json?.run {
                put("action", "update")
                // Upload-state updates also mark the metadata as present and the state as
                // "uploaded".
                if (isUploadStateUpdate) {
                    put("metaexist", true)
                    put("uploadstate", "uploaded")
                }

                // "displayname" is added only when `displayName` is non-null, and the same name
                // goes on every entry.
                displayName?.let { put("displayname", it) }
                jsonArray.put(this)
                Log.d("==========, ",resource.uri.toString())
            }
        }
        // forceSync is false here, unlike most commands in this class, which use the default true.
        dispatch(CeCommand.RESOURCES, jsonArray, false)
    }



    /**
     * Sends a single update entry for one hash with "metaexist" false, in the RESOURCES form that
     * `updateResources` uses.
     */
    fun markResourceUpdated( hash: String?) {
        val jsonArray =  JSONArray()
        val json = JsonBuilder.create().let {
            it.put("hash", hash)
            it.json
        }
        jsonArray.put(json.apply {
            put("action", "update")
            put("metaexist", false)
        })
        dispatch(CeCommand.RESOURCES, jsonArray, false)
    }




    fun insertDate() = dispatch(CeCommand.DATE)

    fun insertBookmark(url: String, icon: String, title: String, description: String, thumbnail: String, hash: String) {
        fireBookmarkAction(BookmarkAction.INSERT, url, icon, title, description, thumbnail, hash)
    }

    fun updateBookmark(url: String, icon: String, title: String, description: String, thumbnail: String, hash: String) {
        fireBookmarkAction(BookmarkAction.UPDATE, url, icon, title, description, thumbnail, hash)
    }

    fun insertOnlineVideo(source: String) = dispatch(CeCommand.ONLINE_VIDEO, JsonBuilder.create().run {
        put("source", source)
        this
    })

    /**
     * query whether has online video at current text cursor
     * the callback receives true if online video exists at current text cursor
     */
    fun queryOnlineVideo(source: String?, booleanResultCallback: ResultCallback<Boolean>) {
        // Answers false at once when there is no editor or the source is null or empty, so the
        // callback runs in every case.
        if (editor == null || TextUtils.isEmpty(source)) {
            booleanResultCallback.accept(false)
        } else {
            editor?.run {
                val commandBuilder = CeJavascriptCommand.Builder(CeCommand.ONLINE_VIDEO)
                // The same ONLINE_VIDEO command that inserts a video is sent here with the bare
                // source string as data and a callback attached.
                commandBuilder.setData(source)
                executeWithCallback(commandBuilder, true, booleanResultCallback)
            }
        }
    }

    /**
     * "scrolldown" is always true for links made here.
     */
    fun createLink(url: String, noteTitle: String) = dispatchCommandWithPayload(CREATE_LINK, JsonBuilder.create().run {
        put("url", url)
        put("title", noteTitle)
        put("scrolldown", true)
        json.toString()
    })

    fun unlink() = dispatch(UN_LINK)

    fun confirmAudioMark() = dispatch(CONFIRM_AUDIO_MARK)
    /* component methods end */

    /* others start */

    fun setActive(isActive: Boolean) = dispatch(ACTIVE, isActive)

    fun placeInsertBlock() = dispatch(PLACE_INSERT_BLOCK)

    fun setSelectionAtEnd() = dispatch(SET_SELECTIONAT_END)

    /**
     * The no-argument form sends the literal "focus"; the overload below sends a caller-built
     * parameter string in its place.
     */
    fun focus() = dispatch(FOCUS, "focus")

    fun blurEditor() = dispatch(CeCommand.BLUR)

    fun focus(jsonParams: String) = dispatch(FOCUS, jsonParams)

    fun finishSnapshot() = dispatch(SNAPSHOT_FINISH)

    /**
     * The title is wrapped as a one-key JSON object {"title": title}.
     */
    fun startSnapshot(title: String) {
        editor?.run {
            val commandBuilder = CeJavascriptCommand.Builder(SNAPSHOT_START)
            commandBuilder.setData(JsonBuilder.singleJson("title", title))
            execute(commandBuilder, true, null)
        }
    }
    /* others end */



    suspend fun queryYSelection():YSelectionInfo? = runCatching {
        editor?.let {
            val commandBuilder = CeJavascriptCommand.Builder(YSELECTION)
            withContext(Dispatchers.IO) {
                suspendCoroutine<YSelectionInfo?> { continuation ->
                    it.executeWithCallback(commandBuilder, true, ResultCallback<Any> { result ->
                        continuation.resume(runCatching { Gson().fromJson(result as String?, YSelectionInfo::class.java) }.getOrNull())
                    })
                }
            }
        }
    }.getOrNull()

    /**
     * The bean is serialized with the shared Gson instance and passed to `requestCommand`; its Int
     * reply, a null editor and any thrown exception all come back as the nullable result.
     */
    suspend fun addThread(addThreadInfo: AddThreadInfo) : Int? = runCatching {
        editor?.let {
            it.requestCommand(ADDTHREAD, null, gson.toJson(addThreadInfo))
        }
    }.getOrNull()

    suspend fun replyThread(replyThreadInfo: ReplyThreadInfo) : Int? = runCatching {
        editor?.let {
            it.requestCommand(REPLYTHREAD, null, gson.toJson(replyThreadInfo))
        }
    }.getOrNull()

    /**
     * The request always asks for "undeleted" threads and includes "commentLimit" only when one is
     * given; e.g. commentLimit=3 yields {"type":["undeleted"],"commentLimit":3}.
     */
    suspend fun getThreadList(commentLimit: Int? =null): AllThreadInfo? = runCatching {
        editor?.let {
            val commandBuilder = CeJavascriptCommand.Builder(GETTHREADLIST)
            val map = HashMap<String, Any?>().apply {
                put("type", arrayOf("undeleted"))
                commentLimit?.let { limit -> put("commentLimit", limit) }
            }
            commandBuilder.setRawData(Gson().toJson(map))
            val threadInfo = withContext(Dispatchers.IO) {
                suspendCoroutine<AllThreadInfo?> { continuation ->
                    it.executeWithCallback(commandBuilder, true, ResultCallback<Any> { result ->
                        continuation.resume(runCatching { Gson().fromJson(result as String?, AllThreadInfo::class.java) }.getOrNull())
                    })
                }
            }
            // Each thread gets `findMainComment()` before it is returned, so callers receive
            // threads already prepared by that step.
            threadInfo?.apply {
                allThreads().forEach {
                    it.findMainComment()
                }
            }
        }
    }.getOrNull()

    /**
     * `!!` throws when the editor is null or the reply parses to null (a null reply string gives
     * null from Gson), and `getOrDefault(0)` turns that and any other failure into 0.
     */
    suspend fun getThreadCount():Int = runCatching {
        editor?.let {
            val commandBuilder = CeJavascriptCommand.Builder(THREADCOUNT)
            withContext(Dispatchers.IO) {
                suspendCoroutine<Int?> { continuation ->
                    it.executeWithCallback(commandBuilder, true, ResultCallback<Any> { result ->
                        continuation.resume(runCatching { Gson().fromJson(result as String?, Int::class.javaObjectType) }.getOrNull())
                    })
                }
            }
        }!!
    }.getOrDefault(0)

    /**
     * Asks for the given thread ids as {"threads":[...]} and parses the reply as an array; a
     * failed parse returns null and skips the `findMainComment` pass.
     */
    suspend fun getThread(threadIds: List<String>): Array<CommentThread>? = runCatching {
        editor?.let {
            val commandBuilder = CeJavascriptCommand.Builder(GETTHREAD)
            val map = HashMap<String, Any?>().apply {
                put("threads", threadIds)
            }
            commandBuilder.setRawData(Gson().toJson(map))
            val threads = withContext(Dispatchers.IO) {
                suspendCoroutine<Array<CommentThread>?> { continuation ->
                    it.executeWithCallback(commandBuilder, true, ResultCallback<Any> { result ->
                        continuation.resume(runCatching { Gson().fromJson(result as String?, Array<CommentThread>::class.java) }.getOrNull())
                    })
                }
            }
            threads?.run { forEach { it.findMainComment() } }
            threads
        }
    }.getOrNull()

    suspend fun editComment(comment: EditCommentInfo) : Int? = runCatching {
        editor?.let {
            it.requestCommand(EDITCOMMENT, null, gson.toJson(comment))
        }
    }.getOrNull()

    /**
     * Uses the builder-lambda form of `requestCommand` to send both ids; any failure returns null.
     */
    suspend fun deleteComment(comment : Comment, thread: CommentThread) : Int? = runCatching {
        editor?.let {
            it.requestCommand(DELETECOMMENT, {
                put("threadId", thread.guid)
                put("commentId", comment.guid)
            })
        }
    }.getOrNull()

    /**
     * Delete, scroll, resolve and reopen share this shape: a single "threadId" field, with null
     * passed through as is.
     */
    suspend fun deleteThread(threadId : String?) : Int? = runCatching {
        editor?.let {
            it.requestCommand(DELETETHERAD, { put("threadId", threadId) })
        }
    }.getOrNull()

    suspend fun scrollToThreadBlock(threadId : String?) : Int? = runCatching {
        editor?.let {
            it.requestCommand(SCROLLTOTHREADBLOCK, { put("threadId", threadId) })
        }
    }.getOrNull()

    suspend fun resolveThread(threadId : String?) : Int? = runCatching {
        editor?.let {
            it.requestCommand(RESOLVETHREAD, { put("threadId", threadId) })
        }
    }.getOrNull()

    suspend fun reOpenThread(threadId : String?) : Int? = runCatching {
        editor?.let {
            it.requestCommand(REOPENTHREAD, { put("threadId", threadId) })
        }
    }.getOrNull()

    /**
     * Same callback-to-coroutine bridge as the thread queries: sends {"threadId":...} and parses
     * the reply as `CommentQuoteStatus`, falling back to null.
     */
    suspend fun getQuoteStatus(threadId: String?) : CommentQuoteStatus? = runCatching {
        editor?.let {
            val commandBuilder = CeJavascriptCommand.Builder(THREADSTATE)
            val map = HashMap<String, Any?>().apply {
                put("threadId", threadId)
            }
            commandBuilder.setRawData(Gson().toJson(map))
            withContext(Dispatchers.IO) {
                suspendCoroutine<CommentQuoteStatus?> { continuation ->
                    it.executeWithCallback(commandBuilder, true, ResultCallback<Any> { result ->
                        continuation.resume(runCatching { Gson().fromJson(result as String?, CommentQuoteStatus::class.java) }.getOrNull())
                    })
                }
            }
        }
    }.getOrNull()
}
