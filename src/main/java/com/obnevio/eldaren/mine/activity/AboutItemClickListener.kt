/*
 * Handles a tap on one row of the About screen by comparing the row's label with localized
 * strings, so a label matching neither string falls to the URL branch. The activity-log row opens
 * a dialog with the privacy-policy keyword colored and clickable and sending bound to the OK
 * button. The comment-us row opens the store page, and any other row opens its URL in a web
 * screen.
 */
package com.obnevio.eldaren.mine.activity

import android.content.Intent
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.evernote.ui.InformationActivity
import com.evernote.ui.WebActivity
import com.obnevio.eldaren.R
import app.notify.AppStoreUtils

internal class AboutItemClickListener(
    private val holder: AboutActivity.TermViewHolder,
    private val label: String,
    private val url: String
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (label == holder.activity.getString(R.string.eldaren_send_activity_log)) {
            val keyword: String = holder.activity.getString(R.string.eldaren_privacy_policy)
            val privacyWatchDog: String = holder.activity.getString(R.string.eldaren_privacy_policy_msg)
            val prompt: String = String.format(privacyWatchDog, keyword)
            // The keyword is found in the formatted text, so the span covers it wherever the
            // translation puts the placeholder; for example, 'Read %s' with 'Privacy Policy' gives
            // start 5 and end 19.
            val start: Int = prompt.indexOf(keyword)
            val end: Int = start + keyword.length
            val spannable: SpannableStringBuilder = SpannableStringBuilder(prompt)
            spannable.setSpan(PrivacyPolicySpan(this.holder), start, end, 33)
            spannable.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this.holder.activity, R.color.yxcommon_day_00abff)),
                start,
                end,
                33
            )
            val builder: AlertDialog.Builder = AlertDialog.Builder(this.holder.activity)
                .setTitle(R.string.activity_log)
                .setMessage(spannable)
                .setPositiveButton(R.string.ok, SendLogClickListener(this.holder))
            val dialog: AlertDialog = builder.create()
            // The show listener is attached before show() so that it runs on this first display.
            dialog.setOnShowListener(AboutDialogShowListener(this.holder, dialog))
            dialog.show()
        } else if (label == this.holder.activity.getString(R.string.eldaren_about_comment_us)) {
            AppStoreUtils.openStoreForSelf()
        } else {
            // An empty URL means the row has no web page, so the information screen opens instead.
            val intent: Intent = if (url.isEmpty()) {
                Intent(this.holder.activity, InformationActivity::class.java)
            } else {
                WebActivity.createIntent(this.holder.activity, Uri.parse(url), label)
            }
            this.holder.activity.startActivity(intent)
        }
    }
}
