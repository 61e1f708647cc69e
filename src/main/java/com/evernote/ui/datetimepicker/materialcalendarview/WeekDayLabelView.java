package com.evernote.ui.datetimepicker.materialcalendarview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.evernote.util.AppConfig;

import format.WeekDayFormatter;

/**
 * Week day label for view pagers
 */
@SuppressLint("ViewConstructor")
class WeekDayLabelView extends TextView {

  /**
   * A default formatter lets the constructor format the day before setFormatter is called.
   */
  private WeekDayFormatter formatter = WeekDayFormatter.DEFAULT;
  private int value;

  /**
   * Construct week day label
   *
   * @param context   Context for styling label
   * @param dayOfWeek Day of week
   */
  public WeekDayLabelView(Context context, int dayOfWeek) {
    super(context);

    setGravity(Gravity.CENTER);
    int sdkVersion = AppConfig.SDK_VERSION;
    setTextAlignment(TEXT_ALIGNMENT_CENTER);

    this.value = dayOfWeek;
    setText(formatter.format(dayOfWeek));
  }

  /**
   * @param value Calendar day constant
   */
  public void setValue(int value) {
    this.value = value;
    setText(formatter.format(value));
  }

  /**
   * @param formatter Formatter for the value
   */
  public void setFormatter(WeekDayFormatter formatter) {
    // Null falls back to DEFAULT, so the formatter is never null.
    if (formatter == null) {
      formatter = WeekDayFormatter.DEFAULT;
    }
    this.formatter = formatter;
    // Reformats the current value with the new formatter.
    setValue(value);
  }
}
