package calendar

import android.content.ContentValues
import android.content.Context
import android.provider.CalendarContract
import java.util.TimeZone

/** Writes events into the device calendar (needs WRITE_CALENDAR/READ_CALENDAR). */
object CalendarEventWriter {

    /**
     * Adds an event from [startMillis] to [endMillis] (epoch ms) to the first calendar on the device.
     * [flags]: no flag is defined by the callers yet (they pass 0), so none changes the event.
     * @return whether the event was written (false when the device has no calendar)
     */
    @JvmStatic
    fun writeEvent(context: Context, title: String?, description: String?, startMillis: Long, endMillis: Long, flags: Int): Boolean {
        val resolver = context.contentResolver
        val calendarId = resolver.query(
            CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID), null, null, null
        )?.use { if (it.moveToFirst()) it.getLong(0) else null } ?: return false
        val values = ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.TITLE, title)
            put(CalendarContract.Events.DESCRIPTION, description)
            put(CalendarContract.Events.DTSTART, startMillis)
            put(CalendarContract.Events.DTEND, endMillis)
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        }
        return resolver.insert(CalendarContract.Events.CONTENT_URI, values) != null
    }
}
