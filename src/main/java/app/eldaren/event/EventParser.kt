/*
 * Turns a named message with a JSON body into an event object. The name picks the class through
 * the inverted id table, "editedMarks" is read separately as a list of marks, and Moshi with
 * Kotlin reflection reads the body.
 */
package app.eldaren.event

import android.text.TextUtils
import com.evernote.android.ce.eldaren.EditMarksEvent
import com.evernote.android.ce.eldaren.MarkOfNoteBean
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object EventParser {

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    /**
     * Maps a name such as "ready" back to OnReadyEvent; an unknown or null name misses, so parse
     * returns null.
     */
    private val eventClassByName = EldarenEvent.subClasses.associateBy { it.messageId() }

    @JvmStatic
    fun parse(name: String?, json: String?): EldarenEvent? {
        return when (name) {
            "editedMarks" -> {
                if (json.isNullOrEmpty() || json == "[]") {
                    EditMarksEvent(emptyList())
                } else {
                    val type = Types.newParameterizedType(
                        MutableList::class.java,
                        MarkOfNoteBean::class.java
                    )
                    moshi.adapter<List<MarkOfNoteBean>>(type).let {
                        EditMarksEvent(it.fromJson(json) ?: emptyList())
                    }
                }

            }
            else -> {
                eventClassByName[name]?.let { eventInstance ->
                    if (TextUtils.isEmpty(json) || json.equals("{}")) {
                        eventInstance.newInstance()
                    } else {
                        moshi.adapter(eventInstance).fromJson(json!!)
                    }
                }
            }
        }
    }
}
