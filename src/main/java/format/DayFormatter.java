package format;

import com.evernote.ui.datetimepicker.materialcalendarview.CalendarDay;

/**
 * Text for a calendar day.
 */
public interface DayFormatter {

  CharSequence format(CalendarDay day);
}
