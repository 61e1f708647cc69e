/*
 * Drives a mind map block editor through an EditorController JavaScript bridge. It pushes ENML
 * content, queries the block's attachment data, switches between outline and mind map modes, and
 * turns toolbar status events into a flag map for observers. modeLiveData holds the current mode:
 * setMode writes it from a mode string, and toggleEditorMode reads it to choose the other mode.
 * eventLiveData carries each toolbar event's link together with its flags.
 */
package com.obnevio.supernote.outline.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.Either
import com.evernote.android.ce.event.MindMapToolbarStatusEvent
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.EditorController
import com.evernote.util.JsonBuilder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.moshi.Moshi
import com.obnevio.mindmap.MindMapMode
import com.obnevio.supernote.outline.bean.MindMapBlockAttachment
import logging.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import androidx.core.util.Consumer as ResultCallback
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class MindMapBlockEditorViewModel : ViewModel() {

    /**
     * The first element is the event's relatedUrl. The second maps each remaining event field to a
     * Boolean, or is null when that conversion fails.
     */
    val eventLiveData: MutableLiveData<Pair<OpenNodeLinkEvent?, Map<String, Boolean>?>> by lazy {
        MutableLiveData()
    }

    /**
     * toggleEditorMode takes the last entry that differs from the current mode. With a current
     * mode set, that is the other entry; with a null mode, both entries remain and MINDMAP is
     * chosen.
     */
    private val modes = arrayOf(MindMapMode.OUTLINE, MindMapMode.MINDMAP)
    val modeLiveData: MutableLiveData<MindMapMode> by lazy {
        MutableLiveData(MindMapMode.MINDMAP)
    }

    fun loadContent(
        jsBridge: EditorController,
        enml: String
    ) {
        viewModelScope.launch {
            jsBridge.executeCommand(
                CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.RTE_CONTENT).apply {
                    // The content is sent as type "enml" with scrollToTop false, so loading does
                    // not move the view to the top.
                    setData(JsonBuilder.create().apply {
                        put("type", "enml")
                        put("scrollToTop", false)
                        put("content", enml)
                    })
                },
                true,
                null
            )
        }
    }

    fun queryBlockEditorInfo(jsBridge: EditorController, result: ResultCallback<MindMapBlockAttachment>) {
        viewModelScope.launch {
            val cmd = CeJavascriptCommand.CeCommand.QUERY_MIND_MAP_BLOCK_EDITOR_MODULE
            val builder = CeJavascriptCommand.Builder(cmd)
            // The bridge callback is awaited on IO for at most 1000 ms before withTimeout cancels
            // the wait.
            val value = withContext(Dispatchers.IO) {
                withTimeout(1000L) {
                    suspendCancellableCoroutine<String> { continuation ->
                        jsBridge.queryCommandValue(builder, false) {
                            if (Logger2.isLoggable(3, null)) {
                                Logger2.log(3, null, null, "[SCAN_PEN] - " + "queryCommandValue $cmd - $it")
                            }
                            // Resumes the suspended query with the raw string the bridge returned.
                            continuation.resume(it)
                        }
                    }
                }
            }
            // If parsing throws, the callback gets an empty MindMapBlockAttachment instead of an
            // error.
            kotlin.runCatching {
                mindMapDataFromCeCoroutine(value)
            }.fold(
                onSuccess = result::accept,
                onFailure = {
                    if (Logger2.isLoggable(6, null)) {
                        Logger2.log(6, null, null, "handleMindMapBlockData throw exception:${it.message}")
                    }
                    result.accept(MindMapBlockAttachment())
                }
            )
        }
    }

    /**
     * A Right result is returned as-is; a Left holds a throwable, which is rethrown so
     * queryBlockEditorInfo's runCatching reaches its fallback.
     */
    private suspend fun mindMapDataFromCeCoroutine(data: String): MindMapBlockAttachment? =
        withContext(Dispatchers.IO) {
            when (val attachment = mindMapDataFromCe(data)) {
                is Either.Right -> attachment.value
                is Either.Left -> throw attachment.value
            }
        }

    fun toggleEditorMode(jsBridge: EditorController, focus: Boolean) {
        val curMode = modeLiveData.value
        val otherModes = modes.filter { it != curMode }
        val target = otherModes.last()
        // Builds a quoted argument from the target mode's value v. With focus it becomes
        // 'v','true'; without focus it is just 'v'.
        val param = StringBuilder().apply {
            append("'")
            if (focus) {
                append(target.value)
                append("','true'")
            } else {
                append(target.value)
                append("'")
            }
        }.toString()
        viewModelScope.launch {
            switchModeCommand(jsBridge, param)
        }
    }

    fun updateBottomBar(event: MindMapToolbarStatusEvent) {
        // The work runs on IO, which is why the result goes out through postValue rather than
        // value.
        viewModelScope.launch(Dispatchers.IO) {
            val link = event.relatedUrl
            val data = kotlin.runCatching {
                val type = object : TypeToken<HashMap<String, Any>>() {}.type
                // Round-trips the event by serializing it with Moshi and parsing the JSON back
                // with Gson, which yields a generic map of its fields.
                val json =
                    Moshi.Builder().build().adapter(MindMapToolbarStatusEvent::class.java)
                        .toJson(event)
                val asMap = Gson().fromJson<HashMap<String, Any>>(json, type)
                asMap.remove("relatedUrl")
                // Each value is cast to Boolean. A non-Boolean field throws a ClassCastException,
                // which makes data null.
                return@runCatching asMap.mapValues { it.value as Boolean }
            }.getOrNull()
            eventLiveData.postValue(link to data)
        }
    }

    fun setMode(mode: String?) {
        // first throws NoSuchElementException when no mode's value matches, including when mode is
        // null. Setting value must happen on the main thread.
        modeLiveData.value = modes.first { it.value == mode }
    }

}
