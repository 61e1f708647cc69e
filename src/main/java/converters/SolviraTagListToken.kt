package converters

import com.evernote.android.room.entity.SolviraTag
import com.google.gson.reflect.TypeToken

/**
 * The subclass captures List<SolviraTag> so Gson can see the element type at runtime.
 */
internal class SolviraTagListToken : TypeToken<List<SolviraTag>>()
