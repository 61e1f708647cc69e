/*
 * Keeps one Calendar for the whole pick, seeded from the intent or the saved state, and chains a
 * date dialog into a time dialog. Each dialog writes its fields into that same calendar, so the
 * time dialog opens on the chosen date, and onSaveInstanceState carries the progress across
 * recreation, when onCreate shows the date dialog again.
 */
package com.evernote.ui.datetimepicker

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import com.evernote.ui.EvernoteActivity
import java.util.Calendar

/**
 * Picks a reminder date and time: a date dialog, then a time dialog. It starts at EXTRA_DATE (ms;
 * 0 or missing starts an hour from now) and returns the chosen time in ms as EXTRA_RESULT_DATE
 * with RESULT_OK. Cancelling either dialog returns RESULT_CANCELED.
 */
class DateTimePickerActivity : EvernoteActivity() {

    private val calendar: Calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val start = intent.getLongExtra("EXTRA_DATE", 0L)
        if (start > 0L) {
            calendar.timeInMillis = start
        } else {
            // With no start time this rounds up to the next full hour: at 14:37 adding an hour
            // gives 15:37, then minute zero gives 15:00.
            calendar.add(Calendar.HOUR_OF_DAY, 1)
            calendar.set(Calendar.MINUTE, 0)
        }
        // Seconds and milliseconds are cleared in both branches, so the result is whole minutes: a
        // start of 10:15:42.500 becomes 10:15:00.000.
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // The saved value wins over EXTRA_DATE, so after recreation the dialog reopens on what was
        // picked so far, not on the start time.
        if (savedInstanceState != null) {
            calendar.timeInMillis = savedInstanceState.getLong("EXTRA_DATE", calendar.timeInMillis)
        }
        pickDate()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("EXTRA_DATE", calendar.timeInMillis)
    }

    private fun pickDate() {
        // set(year, month, day) keeps the hour and minute already in the calendar; the month comes
        // 0-based, as Calendar.MONTH expects.
        val dialog = DatePickerDialog(this, { _, year, month, day ->
            calendar.set(year, month, day)
            pickTime()
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        dialog.setOnCancelListener { cancel() }
        dialog.show()
    }

    private fun pickTime() {
        // The result is read only after both hour and minute are set; the clock shows 24-hour or
        // AM/PM as the device setting says.
        val dialog = TimePickerDialog(this, { _, hour, minute ->
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            setResult(Activity.RESULT_OK, Intent().putExtra("EXTRA_RESULT_DATE", calendar.timeInMillis))
            finish()
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(this))
        dialog.setOnCancelListener { cancel() }
        dialog.show()
    }

    private fun cancel() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
