/*
 * Turns a toolbar status event into a map of Boolean flags and posts it, with the event's related
 * link, to the view model's nodeLinkLiveData. The event is written to JSON with Moshi, read back
 * as a generic map with Gson, stripped of the link and cast value by value, and any failure posts
 * a null map while the link is still sent.
 */
package com.obnevio.mindmap

import com.evernote.android.ce.event.MindMapToolbarStatusEvent
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.moshi.Moshi
import app.common.Either

internal class UpdateToolbarCoroutine(
  private val model: MindMapViewModel,
  private val event: MindMapToolbarStatusEvent
)
{
  fun invokeSuspend() {
    val updateLink = event.relatedUrl
    val result: Either<Throwable, Map<Any, Boolean>> = try {
                val toolbarJson: String = Moshi.Builder().build().adapter(MindMapToolbarStatusEvent::class.java).toJson(event)
                val toolbarMap: HashMap<Any, Any?> = Gson().fromJson(toolbarJson, object : TypeToken<HashMap<Any, Any?>>() {}.type)
                // The link is posted separately, and any non-Boolean value left in the map would
                // make the cast below throw.
                toolbarMap.remove("relatedUrl")
                // every remaining toolbar entry is expected to be a Boolean flag
                Either.Right(toolbarMap.mapValues { it.value as Boolean })
              } catch (e: Throwable) {
                Either.Left(e)
              }
    val updatedMap: Map<Any, Boolean>? = (result as? Either.Right)?.value
    model.nodeLinkLiveData.postValue(Pair<OpenNodeLinkEvent?, Map<Any, Boolean>?>(updateLink, updatedMap))
  }
}
