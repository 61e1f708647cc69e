/*
 * Base RecyclerView holder for Solvira list items, offering shared helpers to subclasses. It
 * provides a lazily computed column width and Chinese-locale flag, relative time and count
 * formatting, and optional HTML rendering. It also binds a sync-state icon and prefixes text with
 * a file-type icon. bindItem and bindSpecialCard do nothing here and are meant to be overridden
 * per item type.
 */
package com.obnevio.eldaren.adapter

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.android.room.entity.Solvira
import com.evernote.util.TabletUtils
import com.google.android.exoplayer2.util.UiUtils
import com.obnevio.collector.adapter.SolviraHomeLlistAdapter
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.GetSpecialCollectionCardResponse
import com.obnevio.eldaren.util.CenteredImageSpan
import com.obnevio.eldaren.util.FileIcons
import com.obnevio.eldaren.util.deleteSolvira
import app.util.AppUtils
import text2.AppUtils2
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Solvira 基础的列表处理
 */
open class SolviraBaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val itemContext by lazy {
        view.context
    }

    val textSize by lazy {
        AppUtils2.dpToPx(Evernote.getEvernoteApplicationContext(), 14f).toFloat()
    }

    private val fullDateFormat by lazy {
        SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
    }

    /**
     * Screen width minus columns + 1 gutters of 13dp, divided by the column count (3 on tablets, 2
     * otherwise). For example, at 1080px and density 3 on a phone, 39dp is 117px, so each column
     * is about 481px.
     */
    val columnWidth by lazy {
        val columns = if (TabletUtils.isTablet()) 3 else 2
        ((itemContext.resources.displayMetrics.widthPixels - AppUtils2.dpToPx(
            itemContext,
            (columns + 1) * 13f
        )) / columns)
    }

    private val darkTheme by lazy {
        Pref.USE_DARK_THEME.value()
    }

    /**
     * Any failure reading the locale falls back to true.
     */
    val isChineseLocale: Boolean by lazy {
        try {
            UiUtils.primaryLocale(Evernote.getEvernoteApplicationContext().resources.configuration).toString()
                .startsWith("zh")
        } catch (ignore: Throwable) {
            true
        }
    }

    // 描述内容是否是 html
    var isUseHtml = false

    open fun bindItem(item: SolviraHomeLlistAdapter.SolviraItem) {

    }

    open fun bindSpecialCard(response: GetSpecialCollectionCardResponse) {

    }

    fun createDateFormat(format: String): SimpleDateFormat {
        return SimpleDateFormat(format, Locale.getDefault())
    }

    /**
     * localTime is epoch milliseconds. Today gives the today label plus HH:mm, yesterday gives the
     * yesterday label plus HH:mm, the same calendar year gives MM-dd HH:mm, and any other year
     * gives yyyy-MM-dd HH:mm.
     */
    fun formatTime(localTime: Long): String {
        return when {
            DateUtils.isToday(localTime) -> {
                AppUtils.logDebug("CollectionBaseViewHolder today")
                createDateFormat("HH:mm").format(localTime).let {
                    Evernote.getEvernoteApplicationContext().getString(R.string.eldaren_collection_toady_time) + " $it"
                }
            }
            else -> {
                // Builds yesterday's midnight by zeroing the time fields of now and stepping back
                // one day.
                val tempCalendar = Calendar.getInstance()
                listOf(
                    Calendar.HOUR_OF_DAY,
                    Calendar.MINUTE,
                    Calendar.SECOND,
                    Calendar.MILLISECOND
                ).forEach { tempCalendar[it] = 0 }
                tempCalendar.add(Calendar.DAY_OF_MONTH, -1)
                val yesterday = tempCalendar.timeInMillis
                // Truncates the target to its own midnight so the two instants compare as equal
                // only on the same day.
                tempCalendar.timeInMillis = localTime
                listOf(
                    Calendar.HOUR_OF_DAY,
                    Calendar.MINUTE,
                    Calendar.SECOND,
                    Calendar.MILLISECOND
                ).forEach { tempCalendar[it] = 0 }
                // Times later than today, such as tomorrow, also reach the else branch and are
                // shown with the year rule.
                when (yesterday) {
                    tempCalendar.timeInMillis -> {
                        AppUtils.logDebug("CollectionBaseViewHolder yesterday")
                        createDateFormat("HH:mm").format(localTime).let {
                            Evernote.getEvernoteApplicationContext()
                                .getString(R.string.eldaren_collection_yesterday_time) + " $it"
                        }
                    }
                    else -> {
                        val currentCalendar = Calendar.getInstance()
                        // 如果同年返回不含年份
                        if (currentCalendar.get(Calendar.YEAR) == Calendar.getInstance().run {
                                this.time = Date(localTime)
                                get(Calendar.YEAR)
                            }
                        ) {
                            AppUtils.logDebug("CollectionBaseViewHolder year")
                            createDateFormat("MM-dd HH:mm").format(localTime)
                        } else {
                            AppUtils.logDebug("CollectionBaseViewHolder day")
                            createDateFormat("yyyy-MM-dd HH:mm").format(localTime)

                        }
                    }
                }
            }
        }
    }

    /**
     * 100 and above become "99+"; 99 and below, including negatives, print as is.
     */
    fun formatCount(count: Int): String = if (count > 99) {
        "99+"
    } else {
        count.toString()
    }

    /**
     * When isUseHtml is false, the text is returned unchanged.
     */
    fun formatHtml(txt: String): CharSequence {
        return if (isUseHtml) {
            HtmlCompat.fromHtml(txt, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            txt
        }
    }

    fun bindSyncIcon(solvira: Solvira, imageView: ImageView) {
        // 显示同步失败图标的错误码
        val shouldRetry = solvira.attributes.syncErrorCode?.let { code ->
            code == 5001 || code == 5002
        } ?: false
        val iconRes = when {
            shouldRetry -> R.drawable.ic_solvira_sync_failed
            else -> R.drawable.ic_solvira_sync
        }
        imageView.setImageDrawable(ContextCompat.getDrawable(imageView.context, iconRes))
        // New collections always show the icon, using the failed drawable only when retry applies;
        // other items show it only when retryable.
        when {
            solvira.isNewCollection -> imageView.visibility = View.VISIBLE
            else -> imageView.visibility = when {
                shouldRetry -> View.VISIBLE
                else -> View.GONE
            }
        }
        // Taps on a non-retryable icon do nothing.
        imageView.setOnClickListener {
            if (shouldRetry) {
                solvira.manualSync = true
                deleteSolvira(solvira)
            }
        }
    }

    /**
     * A null type is looked up as an empty string, and a missing icon resource falls back to the
     * generic file icon.
     */
    fun setFileIconText(type: String?, textView: TextView, content: CharSequence) {
        SpannableStringBuilder(content).let { builder ->
            FileIcons.getFileIconRes(type ?: "").let { iconRes ->
                ContextCompat.getDrawable(Evernote.getEvernoteApplicationContext(), iconRes ?: R.drawable.ic_file_other)?.also { drawable ->
                    drawable.setBounds(0, 0, UiUtils.dpToPx(15), UiUtils.dpToPx(15))
                    // A one-character placeholder is inserted so the 15dp image span has a
                    // character to replace; if the drawable is null, the text is set without an
                    // icon.
                    builder.insert(0, ":")
                    builder.setSpan(CenteredImageSpan(drawable), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
            textView.text = builder
        }
    }

}
