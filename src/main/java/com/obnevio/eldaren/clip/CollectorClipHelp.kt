/*
 * Shows a dismissible card in a host container for clipboard text or a file. For files, it can
 * also save the content through SolviraRepository and report the result in a custom toast. Each
 * card method inflates a new card, replaces every child of the container with it, and remembers it
 * so dismissCard can remove it later. The close state lives in the companion object, so every
 * instance shares it: shouldShowCard reads and resets it, and dismissCard and clearCancelClip set
 * it. A successful save posts an INSERT event on the app event bus before the card is dismissed.
 */
package com.obnevio.eldaren.clip

import android.content.Context
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import bus.RxBus as AppEventBus
import com.evernote.util.BitmapFileUtil
import com.obnevio.eldaren.R
import com.obnevio.eldaren.repository.db.SolviraRepository
import com.obnevio.eldaren.util.ClipQuotaChecker
import com.obnevio.eldaren.util.SolviraEventBean
import com.obnevio.eldaren.util.RxUtils
import com.obnevio.eldaren.util.deleteSolvira
import com.obnevio.library.UriPathUtils
import io.reactivex.internal.functions.Functions
import eldaren.model.CollectionAction
import app.util.AppUtils

class CollectorClipHelp(private val mContainer: ViewGroup) {
    /**
     * Every card-showing method reassigns this. dismissCard removes only the latest card, and
     * skips removal if no card was ever assigned.
     */
    private lateinit var cardView: View
    /**
     * Holds the last clip text seen by shouldShowCard, which compares against it ignoring case. It
     * starts empty.
     */
    private var mCurrentCopyText: String = ""

    /**
     * The flag is recorded before the check below, so it takes effect even when no card has been
     * inflated yet.
     */
    fun dismissCard(hasClickedClose: Boolean) {
        CollectorClipHelp.hasClickedClose = hasClickedClose
        if (!::cardView.isInitialized) {
            return
        }
        mContainer.removeView(cardView)
    }

    fun setClipFileToDb(context: Context, uri: Uri, fileMime: String) {
        // A missing name falls back to an empty string, and a null path reaches getFileSize as an
        // empty string.
        val fileName = BitmapFileUtil.getFileName(context, uri) ?: ""
        val filePath = UriPathUtils.getFilePath(uri)
        val fileSize = BitmapFileUtil.getFileSize(filePath ?: "")
        // When the file is over quota, nothing is saved and the else branch shows the failure
        // toast right away.
        if (ClipQuotaChecker.canUploadFile(fileSize)) {
            // A null solvira from saveFromUri counts as failure. Both outcomes show a result
            // toast and dismiss the card.
            SolviraRepository.getInstance().saveFromUri(uri, fileName, fileMime) { solvira ->
                RxUtils.observe { solvira != null }
                        .subscribe({
                            val resultText: Int
                            val resultIcon: Int
                            if (it) {
                                resultText = R.string.eldaren_clip_success
                                resultIcon = R.drawable.ic_clip_success
                                // The !! holds because this branch runs only when solvira !=
                                // null was true.
                                AppEventBus.getInstance().post(SolviraEventBean(CollectionAction.INSERT, solvira!!))
                                deleteSolvira(solvira)
                                AppUtils.logDebug("发送通知新增收藏：$solvira")
                            } else {
                                resultText = R.string.eldaren_clip_faile
                                resultIcon = R.drawable.ic_clip_failed

                            }
                            // The toast uses an inflated custom view whose text and leading icon
                            // come from the branch above. It shows for a long duration at the top
                            // of the screen with an 80-pixel vertical offset.
                            val clipSuccessView = LayoutInflater.from(context).inflate(R.layout.layout_toast_clip_result, null)
                            val toast = Toast(context).apply {
                                view = clipSuccessView
                            }
                            val textView = clipSuccessView.findViewById<TextView>(R.id.tv_content)
                            textView.text = context.getString(resultText)
                            textView.setCompoundDrawablesWithIntrinsicBounds(resultIcon, 0, 0, 0)
                            toast.duration = Toast.LENGTH_LONG
                            toast.setGravity(Gravity.TOP, 0, 80)
                            toast.show()
                            // Passing true marks the clip as closed, so shouldShowCard returns
                            // false for the same text afterwards.
                            dismissCard(true)
                        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
            }
        } else {
            val clipSuccessView = LayoutInflater.from(context).inflate(R.layout.layout_toast_clip_result, null)
            val toast = Toast(context).apply {
                view = clipSuccessView
            }
            val textView = clipSuccessView.findViewById<TextView>(R.id.tv_content)
            textView.text = context.getString(R.string.eldaren_clip_faile)
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clip_failed, 0, 0, 0)
            toast.duration = Toast.LENGTH_LONG
            toast.setGravity(Gravity.TOP, 0, 80)
            toast.show()
            // This dismisses the card with the close flag set, the same as after a finished save.
            dismissCard(true)
        }
    }

    /**
     * Unlike showClipFileView, this shows the card and starts saving at once, and it skips the
     * quota check that setClipFileToDb does.
     */
    fun setClipFileView(context: Context, uri: Uri, fileMime: String) {
        cardView = View.inflate(context, R.layout.remind_clipper_file_card_layout, null)
        val fileName = BitmapFileUtil.getFileName(context, uri) ?: ""
        cardView.findViewById<TextView>(R.id.tv_file_name).text = fileName
        cardView.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismissCard(true)
        }
        // Clearing the container first leaves the new card as its only child.
        mContainer.removeAllViews()
        mContainer.addView(cardView)

        // The card stays visible until this callback dismisses it, unless the user closes it
        // first.
        SolviraRepository.getInstance().saveFromUri(uri, fileName, fileMime) { solvira ->
            RxUtils.observe { solvira != null }
                    .subscribe({
                        val resultText: Int
                        val resultIcon: Int
                        if (it) {
                            resultText = R.string.eldaren_clip_success
                            resultIcon = R.drawable.ic_clip_success
                            AppEventBus.getInstance().post(SolviraEventBean(CollectionAction.INSERT, solvira!!))
                            deleteSolvira(solvira)
                            AppUtils.logDebug("发送通知新增收藏：$solvira")
                        } else {
                            resultText = R.string.eldaren_clip_faile
                            resultIcon = R.drawable.ic_clip_failed

                        }
                        val clipSuccessView = LayoutInflater.from(context).inflate(R.layout.layout_toast_clip_result, null)
                        val toast = Toast(context).apply {
                            view = clipSuccessView
                        }
                        val textView = clipSuccessView.findViewById<TextView>(R.id.tv_content)
                        textView.text = context.getString(resultText)
                        textView.setCompoundDrawablesWithIntrinsicBounds(resultIcon, 0, 0, 0)
                        toast.duration = Toast.LENGTH_LONG
                        toast.setGravity(Gravity.TOP, 0, 80)
                        toast.show()
                        dismissCard(true)
                    }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        }
    }

    /**
     * Shows the text card only; nothing is saved here.
     */
    fun setClipTextView(context: Context, clipText: String) {
        cardView = View.inflate(context, R.layout.remind_clipper_text_card_layout, null)
        val tvContent = cardView.findViewById<TextView>(R.id.tv_clip_content)
        val ivClose = cardView.findViewById<ImageView>(R.id.iv_close)
        tvContent.text = clipText
        ivClose.setOnClickListener {
            dismissCard(true)
        }
        mContainer.removeAllViews()
        mContainer.addView(cardView)
    }

    /**
     * Example: after "Hello" was seen and its card closed, "hello" returns false because the match
     * ignores case. "World" is stored instead, clears the close flag and returns true.
     */
    fun shouldShowCard(clipText: String): Boolean {
        if (mCurrentCopyText.equals(clipText, true)) {
            if (hasClickedClose) {
                return false
            }
        } else {
            mCurrentCopyText = clipText
            hasClickedClose = false
        }
        return true
    }

    /**
     * Shows the file card without saving anything; setClipFileView is the variant that also saves.
     */
    fun showClipFileView(context: Context, uri: Uri, fileMime: String) {
        cardView = View.inflate(context, R.layout.remind_clipper_file_card_layout, null)
        val fileName = BitmapFileUtil.getFileName(context, uri) ?: ""
        cardView.findViewById<TextView>(R.id.tv_file_name).text = fileName
        cardView.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismissCard(true)
        }
        mContainer.removeAllViews()
        mContainer.addView(cardView)
    }

    companion object {
        /**
         * All instances share this flag. True means the card was closed for the current clip text.
         */
        var hasClickedClose: Boolean = false

        /**
         * Sets the shared flag as if the card had been closed, so the current text is not shown
         * again until different text arrives.
         */
        fun clearCancelClip() {
            hasClickedClose = true
        }
    }
}
