/*
 * Turns a message name plus an optional JSON body into an event object. The name selects a
 * registered class, and the body is either absent, which gives a no-argument instance, or decoded
 * with Moshi.
 */
package app.nodegraph

import android.text.TextUtils
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object NodeGraphParser {

    private val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()

    /**
     * If two classes shared an id, associateBy keeps the later one.
     */
    private val typeByName: Map<String, Class<out NodeGraphEvent>> =
            NodeGraphEvent.subClasses.associateBy { it.messageId() }

    /**
     * Parse an event.
     */
    fun parseEvent(name: String, json: String?): NodeGraphEvent? =
            typeByName[name]?.let { messageType ->
                if (TextUtils.isEmpty(json)) {
                    // The class must have a no-argument constructor.
                    messageType.newInstance()
                } else {
                    moshi.adapter(messageType).fromJson(json!!)
                }
            }

}
