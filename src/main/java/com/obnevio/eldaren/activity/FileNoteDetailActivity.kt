/*
 * onSolviraLoaded takes the first resource file, checks whether a local copy at the repository
 * path counts as downloaded, and refreshUi renders size, icon and download state from that flag. A
 * tap on the root view goes through isFileDownloaded to openFile or startDownload. openFile plays
 * audio inline and sends other MIME types to an ACTION_VIEW intent with a FileProvider URI.
 * startDownload hands progress, completion and failure actions to SolviraFileRepository, while
 * setFileDownloaded and refreshFileViews expose the private flag and refreshUi outside the class.
 * The AI entry guide appears only for PDF or Word files, whose aiType feeds openEntryAi and click
 * tracking.
 */
package com.obnevio.eldaren.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SolviraRes
import com.evernote.audio.AudioPlayer
import com.evernote.audio.AudioPlayerUI
import com.evernote.util.MimeTypes
import com.evernote.util.ToastUtils
import com.obnevio.ai.model.AIParseInfoModel
import com.obnevio.ai.utils.openAiChatWithDisclaimer
import com.obnevio.ai.utils.trackAiEvent
import com.obnevio.eldaren.R
import com.obnevio.eldaren.repository.file.SolviraFileRepository
import com.obnevio.eldaren.util.FileIcons
import app.config.ConfigManager as ConfigurationManager
import format.formatFileSize
import io.reactivex.disposables.Disposable
import logging.Logger2 as Logger
import mime.MimeUtils as MimeUtil
import java.io.File
import kotlin.math.abs

/**
 * Shows one resource file of a solvira and opens it in place (audio) or in another app,
 * downloading it on the first tap.
 */
class FileNoteDetailActivity : BaseSolviraDetailActivity() {
    /**
     * Each access calls findViewById again, and the !! throws if the id is missing from the
     * current layout.
     */
    private val cl_root get() = findViewById<android.view.View>(R.id.cl_root)!!
    private val iv_file_type get() = findViewById<android.widget.ImageView>(R.id.iv_file_type)!!
    private val tv_file_name get() = findViewById<android.widget.TextView>(R.id.tv_file_name)!!
    private val tv_file_size get() = findViewById<android.widget.TextView>(R.id.tv_file_size)!!
    private val iv_download get() = findViewById<android.view.View>(R.id.iv_download)!!
    private val progress_view get() = findViewById<com.obnevio.eldaren.widget.ProgressView>(R.id.progress_view)!!
    private val audio_player get() = findViewById<android.view.View>(R.id.audio_player)!!
    
    /**
     * Holds the first resource file of the loaded solvira. It stays null until onSolviraLoaded
     * runs, or when the solvira has no resource files.
     */
    private var solviraRes: SolviraRes? = null

    /**
     * Set when the local copy matched in size or through setFileDownloaded, and it decides whether
     * a tap opens or downloads the file.
     */
    private var fileDownloaded = false

    /**
     * Handle of the pending download, disposed in onDestroy.
     */
    private var downloadDisposable: Disposable? = null

    /**
     * Created on the first audio open and reused afterwards, then released in onDestroy.
     */
    private var audioPlayer: AudioPlayer? = null

    /**
     * Stays -1 until showEntryAiGuide classifies the file as 1 for PDF or 2 for Word.
     */
    private var aiType = -1
    
    override fun getLayoutId() = R.layout.activity_file_note_detail

    override fun getRelatedIds(): ArrayList<Int> {
        return arrayListOf(
            R.id.eldaren_detail_menu_access_web,
            R.id.eldaren_detail_menu_original_link,
            R.id.eldaren_detail_menu_resize_font,
            R.id.eldaren_detail_refresh
        )
    }

    /**
     * Read from config on each call, with false as the default.
     */
    override fun isEntryAiEnabled(): Boolean =
        ConfigurationManager.getInstance().getConfig("eldaren_entry_ai_enable", false)

    override fun onTitleSet(title: String) {
        tv_file_name.text = title
    }

    override fun onSolviraLoaded(solvira: Solvira) {
        tv_file_name.text = this.solvira.title
        // Resets progress to 0 of 100 and hides it before the download state is known.
        progress_view.maxProgress = 100
        progress_view.progressColor = Color.parseColor("#56333333")
        progress_view.currentProgress = 0
        progress_view.isVisible = false

        // Only the first resource file is used. With none, a toast is shown, solviraRes stays
        // null and the UI still refreshes with the generic icon.
        this.solvira.resourceFiles?.firstOrNull()?.let { res ->
            solviraRes = res
            // The path depends on guid, hash and length, so openFile must build it from the same
            // values.
            val resFilePath = SolviraFileRepository.resourceFilePath(this.solvira.guid, res.hash, res.length)
            val file = File(resFilePath)
            // a local file within 1000 bytes of the expected length counts as downloaded
            if (file.exists() && abs(res.length - file.length()) < 1000) {
                // For example, with an expected 50000 bytes a 49400-byte file differs by 600 and
                // counts as downloaded, while a 48500-byte file differs by 1500 and does not.
                fileDownloaded = true
            } else {
                // The stale or partial copy is marked for deletion at VM exit and the flag stays
                // false, so a tap starts a download.
                file.deleteOnExit()
            }
        } ?: ToastUtils.showLong(R.string.eldaren_obtain_detail_failed)

        // Runs in both branches, including when there is no resource file.
        refreshUi()
    }

    /**
     * Does nothing without a resource file. aiType is passed as showEntryAiGuide left it, which is
     * -1 if the file was never classified.
     */
    override fun openEntryAi() {
        solviraRes?.let {
            openAiChatWithDisclaimer(
                this,
                AIParseInfoModel(it.guid, it.fileName, it.hash, it.length, aiType)
            )
        }
    }

    override fun showEntryAiGuide() {
        // A mime without "/" is resolved through MimeUtil.getMimeType. The result is null when
        // solviraRes or its mime is null.
        val mimeType = solviraRes?.mime?.run { if (contains("/")) this else MimeUtil.getMimeType(this, null) }
        // A PDF category gives 1, and a Document whose type is in the Word list gives 2. Any other
        // category leaves aiType unchanged.
        when(MimeTypes.getCategoryMap()[mimeType]){
            "PDF" -> aiType = 1
            "Document" -> if (MimeTypes.getWordMimeTypes().contains(mimeType)){
                aiType = 2
            }
        }
        // The guide is shown only for a classified file.
        if (aiType == 1||aiType == 2){
            super.showEntryAiGuide()
        }
    }
    override fun onEntryAiClick() {
        // The event is tracked before the base click handling runs.
        when(aiType){
            1 -> trackAiEvent("detail_pdf","click_pdf_ai")
            2 -> trackAiEvent("detail_word","click_word_ai")
        }
        super.onEntryAiClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        progress_view.maxProgress = 100

        // One tap target serves both actions, and the downloaded flag picks between them.
        cl_root.setOnClickListener {
            if (isFileDownloaded(this)) {
                openFile(this)
            } else {
                startDownload(this)
            }
        }
    }

    override fun onDestroy() {
        // Disposing stops the download stream, so its actions no longer reach this destroyed
        // activity.
        downloadDisposable?.dispose()
        downloadDisposable = null

        audioPlayer?.release()

        super.onDestroy()
    }

    private fun refreshUi() {
        // A downloaded file shows its bare size, and otherwise the size is formatted into
        // eldaren_file_down. Without solviraRes the size argument is null.
        if (fileDownloaded) {
            tv_file_size.text = solviraRes?.length?.formatFileSize()
        } else {
            tv_file_size.text = getString(R.string.eldaren_file_down, solviraRes?.length?.formatFileSize())
        }

        val mimeType = solviraRes?.mime?.run { if (contains("/")) this else MimeUtil.getMimeType(this, null) }
        // An unknown MIME type is passed as an empty string, and a null icon falls back to
        // ic_file_other.
        FileIcons.getFileIconRes(mimeType ?: "")?.let {
            iv_file_type.setImageResource(it)
        } ?: iv_file_type.setImageResource(R.drawable.ic_file_other)

        // The download icon's visibility also gates startDownload.
        iv_download.isVisible = !fileDownloaded
        // Undoes the dimming and progress display that startDownload sets.
        cl_root.alpha = 1.0f

        progress_view.isVisible = false
    }

    companion object {
        @JvmStatic
        fun startDownload(activity: FileNoteDetailActivity) {
            // Blocks a second start: it returns while progress is showing or once the download
            // icon is hidden because the file is downloaded.
            if (activity.progress_view.isVisible || !activity.iv_download.isVisible) return

            // The root is dimmed to 60 percent opacity with progress shown until refreshUi
            // restores both.
            activity.cl_root.alpha = 0.6f
            activity.progress_view.isVisible = true

            // Reads the first resource file straight from the solvira, the same one
            // onSolviraLoaded stored.
            activity.solvira.resourceFiles?.firstOrNull()?.let { resource ->
                activity.downloadDisposable = SolviraFileRepository.downloadSolviraResAsync(
                    activity.solvira.guid,
                    resource,
                    FileNoteDownloadProgressAction(activity),
                    DownloadCompleteAction(activity),
                    DownloadFailedAction(activity)
                )
            }
        }

        @JvmStatic
        fun isFileDownloaded(activity: FileNoteDetailActivity) = activity.fileDownloaded

        @JvmStatic
        fun openFile(activity: FileNoteDetailActivity) {
            // Rebuilds the path used in onSolviraLoaded, with an empty hash and a null length when
            // solviraRes is null.
            val resFilePath = SolviraFileRepository.resourceFilePath(
                activity.solvira.guid,
                activity.solviraRes?.hash ?: "",
                activity.solviraRes?.length
            )
            // The authority must match the app's declared FileProvider, or getUriForFile throws
            // IllegalArgumentException.
            val uri = FileProvider.getUriForFile(activity, "com.obnevio.eldaren", File(resFilePath))

            var fileMime = activity.solviraRes?.mime
            // Short mime values are normalized the same way as in refreshUi before the type is
            // checked.
            if (fileMime != null && !fileMime.contains("/")) {
                fileMime = MimeUtil.getMimeType(fileMime, null)
            }
            // The check ignores case, so "Audio/mpeg" also plays inline. The audio_player view
            // must implement AudioPlayerUI or the cast throws.
            if (fileMime != null && fileMime.startsWith("audio", true)) {
                if (activity.audioPlayer == null) {
                    activity.audioPlayer = AudioPlayer(activity.audio_player as AudioPlayerUI, false)
                }
                activity.audioPlayer?.play(activity, uri, "")
            } else if (fileMime.isNullOrEmpty()) {
                ToastUtils.showText(activity.getString(R.string.eldaren_file_view_failed), Toast.LENGTH_LONG)
            } else {
                // NEW_TASK plus the read grant let the receiving app open the content URI.
                val viewIntent = Intent(Intent.ACTION_VIEW)
                viewIntent.addCategory(Intent.CATEGORY_DEFAULT)
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The level is checked first so the message string is built only when logging is
                // enabled.
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "fileMime = $fileMime  uri = $uri")
                }
                viewIntent.setDataAndType(uri, fileMime)
                activity.startActivity(viewIntent)
            }
        }

        @JvmStatic
        fun setFileDownloaded(activity: FileNoteDetailActivity, downloaded: Boolean) {
            activity.fileDownloaded = downloaded
        }

        @JvmStatic
        fun refreshFileViews(activity: FileNoteDetailActivity) {
            activity.refreshUi()
        }
    }
}
