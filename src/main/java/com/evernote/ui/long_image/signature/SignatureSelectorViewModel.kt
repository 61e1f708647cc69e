/*
 * Holds LiveData for a view: four Boolean watermark flags, a mediator emptied whenever any flag
 * changes, and texts for nickname, account age, note count and one note's creation time.
 * Construction reads the nickname from preferences, subscribes to the note count stream and
 * computes the account age once. updateCreateTimeDesc must be called for each note to fill the
 * creation time text. The note count subscription stays open until onCleared disposes it.
 */
package com.evernote.ui.long_image.signature

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.internal.functions.Functions
import com.evernote.PreferenceHelper
import com.evernote.util.ServiceLocator
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager
import com.obnevio.eldaren.R
import com.obnevio.utils.QuickNoteHelper
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs

class SignatureSelectorViewModel(application: Application) : AndroidViewModel(application) {
    val watermarkEnabled = MutableLiveData<Boolean>(true)
    val watermarkDisabled = MutableLiveData<Boolean>(false)
    val previewWatermarkEnabled = MutableLiveData<Boolean>(true)
    val previewWatermarkDisabled = MutableLiveData<Boolean>(false)
    /**
     * Each source change resets the merged value to an empty string. MediatorLiveData observes its
     * sources only while mergedState has active observers, so with none, flag changes reset
     * nothing.
     */
    val mergedState: MediatorLiveData<String> = MediatorLiveData<String>()
        .also { merged ->
            merged.addSource(watermarkEnabled, ClearOnWatermarkEnabledObserver(merged))
            merged.addSource(watermarkDisabled, ClearOnWatermarkDisabledObserver(merged))
            merged.addSource(previewWatermarkEnabled, ClearOnFirstSourceObserver(merged))
            merged.addSource(previewWatermarkDisabled, ClearOnSecondSourceObserver(merged))
        }

    val nickname = MutableLiveData<String>("")
    val createTimeDesc = MutableLiveData<String>("")
    val useDurationDesc = MutableLiveData<String>("")
    val noteCountDesc = MutableLiveData<String>("")

    private var noteCountDisposable: Disposable? = null

    init {
        PreferenceHelper.getDefaultPreferences().apply {
            val userInfo = CommonUserInfoManager.getInstance()
            // The stored preference wins; the user info nickname is only the default when the key
            // is absent.
            nickname.value = getString("pref_key_profile_verify_nickname", userInfo.nickname)
        }.apply {
            // Each emitted count updates noteCount and the formatted text. Errors go to
            // ErrorLogger and completion is ignored. Because the callback sets LiveData value
            // directly, emissions must arrive on the main thread.
            noteCountDisposable = QuickNoteHelper.observeNoteCount().subscribe(Consumer<Int> {
                noteCount = it
                noteCountDesc.value =
                    application.getString(R.string.preview_long_image_note_count, it)
            }, ErrorLogger.instance, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        }

        CommonUserInfoManager.getInstance().apply {
            val registerTime = this.registerTime
            val now = System.currentTimeMillis()

            val startCalendar = Calendar.getInstance().apply {
                time = Date(registerTime)
            }
            val nowCalendar = Calendar.getInstance().apply {
                time = Date(now)
            }
            // Holds whole months between registration and now, and 0 when registration lies in the
            // future.
            var month = 0.let {
                if (startCalendar.after(nowCalendar)) {
                    // 开始时间大于结束时间
                    it
                } else {
                    val startYear = startCalendar.get(Calendar.YEAR)
                    val nowYear = nowCalendar[Calendar.YEAR]
                    val starMouth = startCalendar[Calendar.MONTH]
                    var nowMonth = nowCalendar[Calendar.MONTH]
                    val startDay = startCalendar[Calendar.DAY_OF_MONTH]
                    val nowDay = nowCalendar[Calendar.DAY_OF_MONTH]
                    var years = nowYear - startYear
                    // Drops the last year when this year's anniversary month and day have not been
                    // reached yet.
                    if (nowMonth < starMouth || nowMonth == starMouth && nowDay < startDay) {
                        // 未满一年
                        years -= 1
                    }
                    nowMonth += 12
                    // Adding 12 keeps months between 1 and 23. Below, % applies before +, so only
                    // the months since the last anniversary are added, minus one if the day of
                    // month is not reached yet. Example: start month index 2 day 15, now month
                    // index 4 day 10, year gap 2. Years stays 2, months is 14, minus 1 gives 13,
                    // and 13 % 12 = 1, so month = 24 + 1 = 25.
                    val months = nowMonth - starMouth
                    // 月份可能大于12
                    abs(years * 12 + (if (nowDay < startDay) months - 1 else months) % 12)
                }
            }

            // 1 or less, including the future case 0, reads as one month. Under 12 shows months
            // only, exact multiples of 12 show years only, and anything else shows both. For
            // example, 25 shows year 2 and month 1.
            useDurationDesc.value = if (month <= 1) {
                application.getString(R.string.preview_long_image_use_ever_note_month, 1)
            } else if (month / 12 == 0) {
                application.getString(R.string.preview_long_image_use_ever_note_month, month % 12)
            } else if (month % 12 == 0) {
                application.getString(R.string.preview_long_image_use_ever_note_year, month / 12)
            } else {
                application.getString(
                    R.string.preview_long_image_use_ever_note_year_month,
                    month / 12,
                    month % 12
                )
            }
        }
    }

    /**
     * Written by the note count subscription set up in init.
     */
    var noteCount: Int = 0

    /**
     * Reads the note's creation time through the current account's note helper, passing whether
     * the note is linked. It formats that time with a date pattern from resources in the default
     * locale. It sets LiveData value directly, so it must run on the main thread.
     */
    fun updateCreateTimeDesc(noteGuid: String) {
        ServiceLocator.accountManager().account.noteHelper().also {
            createTimeDesc.value = getApplication<Application>().getString(
                R.string.preview_long_image_create_time_desc,
                SimpleDateFormat(
                    getApplication<Application>().getString(R.string.preview_long_image_create_time_date),
                    Locale.getDefault()
                ).format(
                    it.getCreatedTime(noteGuid, it.isLinkedNote(noteGuid)).toLong()
                )
            )
        }
    }

    /**
     * Disposing stops the note count callback from writing into this model after it is cleared.
     */
    override fun onCleared() {
        noteCountDisposable?.dispose()
        super.onCleared()
    }
}
