/*
 * A value type for a calendar day, compared field by field with year first, then month, then day.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

/**
 * One day of the calendar (year, month as in java.util.Calendar, day of month), without time of day.
 */
public final class CalendarDay {

  private final int year;
  private final int month;
  private final int day;

  public CalendarDay(int year, int month, int day) {
    this.year = year;
    this.month = month;
    this.day = day;
  }

  /**
   * A later field counts only when the earlier ones are equal; equal days give false both ways.
   */
  public boolean isBefore(CalendarDay other) {
    if (year != other.year) {
      return year < other.year;
    }
    if (month != other.month) {
      return month < other.month;
    }
    return day < other.day;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof CalendarDay)) {
      return false;
    }
    CalendarDay that = (CalendarDay) o;
    return year == that.year && month == that.month && day == that.day;
  }

  @Override
  public int hashCode() {
    // Year 7, month 3, day 9 gives 70000 + 300 + 9 = 70309; equal days always give equal codes.
    return (year * 10000) + (month * 100) + day;
  }

  @Override
  public String toString() {
    return "CalendarDay{" + year + "-" + month + "-" + day + "}";
  }
}
