package format;

import java.text.DateFormatSymbols;

/**
 * Label for a day of the week (a Calendar.SUNDAY .. Calendar.SATURDAY constant).
 */
public interface WeekDayFormatter {

  /** The locale's short week day name, e.g. "Mon". */
  WeekDayFormatter DEFAULT = new WeekDayFormatter() {
    @Override
    public CharSequence format(int dayOfWeek) {
      return DateFormatSymbols.getInstance().getShortWeekdays()[dayOfWeek];
    }
  };

  CharSequence format(int dayOfWeek);
}
