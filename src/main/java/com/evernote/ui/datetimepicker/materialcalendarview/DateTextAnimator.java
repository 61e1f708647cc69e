/*
 * Shows a CalendarDay as formatted text in one TextView and, when the day changes, slides the old
 * text out and the new text in. The direction depends on whether the new day is later or earlier.
 * updateDay chooses between an instant change and an animated one. animateTextChange performs
 * either and records the shown day and the update time, which steer the next choice.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import android.animation.Animator;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import format.DayFormatter;

/**
 * Animates the date text changes
 */

class DateTextAnimator {

  protected final int animDuration;
  private final int translationDistance;
  /**
   * Updates that arrive within this many milliseconds of the previous one skip the animation.
   */
  private final int minIntervalMillis;
  protected final TextView textView;
  protected final Interpolator interpolator = new DecelerateInterpolator(2);

  private long lastUpdateTime = 0;

  private CalendarDay date = null;
  private DayFormatter formatter;

  /**
   * Construct controller for animating a single TextView
   *
   * @param textView View to animate
   */
  public DateTextAnimator(TextView textView) {
    this.textView = textView;

    Resources resources = textView.getResources();
    this.minIntervalMillis = 400;
    // Half the platform short animation time, because each change runs an out phase and then an in
    // phase of this length.
    this.animDuration = resources.getInteger(android.R.integer.config_shortAnimTime) / 2;
    this.translationDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
        resources.getDisplayMetrics());
  }

  private void animateTextChange(final long time, final CalendarDay day, boolean animate) {
    // Stops any running slide and resets position and alpha, so each change starts from the view
    // at rest.
    textView.animate().cancel();
    textView.setTranslationY(0);
    textView.setAlpha(1);
    lastUpdateTime = time;

    // setFormatter must be called before the first update, because the formatter is used on every
    // path.
    final CharSequence text = formatter.format(day);

    if (!animate) {
      textView.setText(text);
    } else {

        // A later day gives a positive offset. With 20dp (40px at density 2), the old text fades
        // out moving to -40 (up) and the new text enters from +40.
        final int offset = translationDistance * (date.isBefore(day) ? 1 : -1);
        textView.animate().translationY(offset * -1).alpha(0).setDuration(animDuration)
            .setInterpolator(interpolator).setListener(new DefaultAnimatorListener() {
          @Override public void onAnimationCancel(Animator animation) {
            textView.setTranslationY(0);
            textView.setAlpha(1);
          }

          @Override public void onAnimationEnd(Animator animation) {
            textView.setText(text);
            textView.setTranslationY(offset);
            textView.animate().translationY(0).alpha(1).setDuration(animDuration)
                .setInterpolator(interpolator).setListener(new DefaultAnimatorListener())
                .start();
          }
        })
            .start();
    }

    this.date = day;
  }

  /**
   * Update the text, animated depending on whether the new date comes before or after the
   * current one
   *
   * @param date Currently selected date
   */
  public void updateDay(CalendarDay date) {

    final long time = System.currentTimeMillis();
    if (date == null) return;

    // Empty text is set instantly, and so is an update 300 ms after the last one (under 400). That
    // call stores the day, so the equality check below then returns.
    if (TextUtils.isEmpty(textView.getText()) || time - lastUpdateTime < minIntervalMillis) {
      animateTextChange(time, date, false);
    }

    if (date.equals(this.date)) {
      return;
    }

    animateTextChange(time, date, true);
  }

  /**
   * @param date Old date updated for calculations
   */
  public void setDate(CalendarDay date) {
    this.date = date;
  }

  /**
   * @param formatter new text formatter
   */
  public void setFormatter(DayFormatter formatter) {
    this.formatter = formatter;
  }
}
