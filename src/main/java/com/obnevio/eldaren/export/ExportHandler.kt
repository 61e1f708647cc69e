/*
 * Drives exporting one Solvira from a detail screen, either into a note or to a PDF, HTML or TXT
 * file that is then shared. The init block wires the two entry buttons, which lead to
 * startExportToYXNote or, through the format dialog, to exportByType. Both record exportType and
 * tipText, then hand the guid to an activity-scoped ExportViewModel. Results come back through
 * ExportStateObserver and onExportResult, and are shown in a single bottom state dialog. When that
 * dialog is dismissed or hidden, doClearWork unregisters the bus and lifecycle hooks, and the next
 * export call re-attaches them through reattach.
 */
package com.obnevio.eldaren.export

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider
import bus.RxBus as EventBus
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.types.KollectionType
import com.evernote.ui.helper.ScreenUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.dialog.ExportFormatDialog
import com.obnevio.eldaren.export.viewmodel.ExportViewModel
import com.obnevio.eldaren.repository.SolviraSyncService
import com.obnevio.eldaren.util.SolviraEventBean
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.utils.ToastUtils2
import eldaren.model.CollectionAction
import logging.Logger2
import app.eldaren.util.EldarenUtils
import java.io.File

/**
 * 导出工具类
 */
class ExportHandler(
    rootView: View?,
    private val activity: AppCompatActivity,
    var solvira: Solvira,
    private val onShown: (() -> Unit)?
) : LifecycleObserver {

    /**
     * Reads logTag through a getter, so the value is resolved on access even though logTag is
     * declared further down.
     */
    val tag: String
        get() = logTag

    /**
     * Created lazily by obtainViewModel. Because it is scoped to the activity, every handler in
     * the same activity gets the same instance, including its exportCancelled flag and exportPath.
     */
    private var viewModel: ExportViewModel? = null

    // 是否在等待笔记的插入
    private var pendingExport = false

    // Set by doClearWork; the next export wires bus, lifecycle and state observers up again.
    private var detached = false

    // 导出状态显示Dialog
    private var stateDialog: Dialog? = null
    /**
     * The inflated content of stateDialog. It is also the view that the delayed hideRunnable is
     * posted on, so it must be cleared of that callback before it is nulled.
     */
    private var stateView: View? = null
    private val logTag = "ExportHandler"
    /**
     * Starts at -1 before any export. Value 1 means export to note; values 2 to 7 are the file
     * variants handled in exportByType. onExportResult and showStateExporting branch on it.
     */
    private var exportType = -1
    /**
     * Held as a single instance so that removeCallbacks can cancel exactly the runnable that was
     * posted with postDelayed.
     */
    private val hideRunnable = Runnable { hideExportState() }

    /**
     * Set just before each request so that showStateExporting shows the text for the export in
     * progress.
     */
    private var tipText: String? = null

    init {
        val layoutExportToYXNote =
            rootView?.findViewById<FrameLayout>(R.id.layout_entry_export_to_yxnote)
        layoutExportToYXNote?.setOnClickListener {
            // Ignores a second tap within 1000 ms, so that two overlapping export requests are not
            // started.
            if (ToastUtils2.isRapidClickWithin(1000)) {
                return@setOnClickListener
            }
            startExportToYXNote()
            // 埋点
            trackExportEvent("export", "export_yx_click", "", solvira.guid)
        }

        val layoutAsMore =
            rootView?.findViewById<FrameLayout>(R.id.layout_entry_export_as_more)
        // Only CHAR_RECORD, WEB_PAGE and SHORTHAND get the format button. For every other type the
        // button is hidden and exportByType cannot be reached from this view.
        when (solvira.type) {
            KollectionType.CHAR_RECORD, KollectionType.WEB_PAGE, KollectionType.SHORTHAND -> {
                // 可导出为不同格式
                layoutAsMore?.visibility = View.VISIBLE
                layoutAsMore?.setOnClickListener {
                    if (ToastUtils2.isRapidClickWithin(1000)) {
                        return@setOnClickListener
                    }
                    showExportAsMoreDialog()
                    // 埋点
                    trackExportEvent("export", "export_file_click", "", solvira.guid)
                }
            }
            else -> {
                // 不可导出为不同格式
                layoutAsMore?.visibility = View.GONE
            }
        }

        // Registered once at construction. After doClearWork these registrations are removed, and
        // they are only restored by reattach when a new export starts.
        EventBus.getDefault().register(this)
        activity.lifecycle.addObserver(this)
    }


    /**
     * 导出为笔记
     */
    private fun startExportToYXNote() {
        // Exports into a note. If the item still has unsynced changes, the request is deferred;
        // otherwise it goes straight to the ViewModel.
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "app_router" + "EldarenExport#$tag startExportToYXNote guid=${solvira.guid}")
        }
        // Must run before the request so that the bus subscription and the state observer are live
        // again when the result arrives.
        reattach()
        tipText = activity.resources.getString(R.string.txt_tip_exporting_to_yxnote)
        exportType = 1
        // Only export-to-note waits for sync. The request is deferred until a matching UPDATE
        // event arrives in receiveSolviraEvent, with the progress state shown meanwhile.
        if (solvira.isDirty) {
            // 采集信息还没同步完成, 待插入完成再尝试导出为笔记
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(
                    4, null, null,
                    "app_router" + "EldarenExport#$tag startExportToYXNote guid=${solvira.guid}, solvira is dirty, sync first"
                )
            }
            pendingExport = true
            showStateExporting()
            // Starts a sync. The export resumes only when receiveSolviraEvent gets an UPDATE for
            // the same guid while pendingExport is true.
            SolviraSyncService.subscribeSync()
            return
        }

        obtainViewModel().requestExportToYXNote(solvira.guid)
    }

    /**
     * Maps the format dialog's choice to a file export. Types 2 to 4 pass 0 as the second
     * argument, and types 5 to 7 pass 1 and are tracked as export_comment. The third argument is 2
     * for PDF, 0 for HTML and 1 for TXT. For example, type 6 calls requestExportToFile(guid, 1, 0)
     * with the HTML tip. Any other value sets exportType but sends no request.
     */
    private fun exportByType(type: Int) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "app_router" + "EldarenExport#$tag exportByType type=$type")
        }
        reattach()
        exportType = type
        if (exportType == 2) {
            tipText = activity.resources.getString(R.string.txt_tip_exporting_pdf)
            obtainViewModel().requestExportToFile(solvira.guid, 0, 2)
            trackExportEvent("export_file", "export_pdf_click", "pdf", solvira.guid)
        } else if (exportType == 3) {
            tipText = activity.resources.getString(R.string.txt_tip_exporting_html)
            obtainViewModel().requestExportToFile(solvira.guid, 0, 0)
            trackExportEvent("export_file", "export_html_click", "html", solvira.guid)
        } else if (exportType == 4) {
            tipText = activity.resources.getString(R.string.txt_tip_exporting_txt)
            obtainViewModel().requestExportToFile(solvira.guid, 0, 1)
            trackExportEvent("export_file", "export_txt_click", "txt", solvira.guid)
        } else if (exportType == 5) {
            tipText = activity.resources.getString(R.string.txt_tip_exporting_pdf)
            obtainViewModel().requestExportToFile(solvira.guid, 1, 2)
            trackExportEvent("export_comment", "export_pdf_click", "pdf", solvira.guid)
        } else if (exportType == 6) {
            tipText = activity.resources.getString(R.string.txt_tip_exporting_html)
            obtainViewModel().requestExportToFile(solvira.guid, 1, 0)
            trackExportEvent("export_comment", "export_html_click", "html", solvira.guid)
        } else if (exportType == 7) {
            tipText = activity.resources.getString(R.string.txt_tip_exporting_txt)
            obtainViewModel().requestExportToFile(solvira.guid, 1, 1)
            trackExportEvent("export_comment", "export_txt_click", "txt", solvira.guid)
        }
    }

    /**
     * Detaches from everything. Observers are removed before -1 is posted, and because LiveData
     * replays its last value to new observers, a later observe call receives -1 instead of the
     * previous result. Setting detached lets reattach undo all of this. This can run twice for one
     * hide: once from the dismiss listener and once from hideExportState.
     */
    private fun doClearWork() {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "app_router" + "EldarenExport#$tag doClearWork")
        }
        viewModel?.stateLiveData?.removeObservers(activity)
        viewModel?.stateLiveData?.postValue(-1)
        activity.lifecycle.removeObserver(this)
        stateView?.removeCallbacks(hideRunnable)
        EventBus.getDefault().unregister(this)
        detached = true
    }

    /**
     * Does nothing unless doClearWork ran. Removing the observers first keeps at most one
     * ExportStateObserver from this activity on the LiveData. If the ViewModel does not exist yet,
     * obtainViewModel attaches the observer later.
     */
    private fun reattach() {
        if (!detached) return
        detached = false
        EventBus.getDefault().register(this)
        activity.lifecycle.addObserver(this)
        viewModel?.stateLiveData?.removeObservers(activity)
        viewModel?.stateLiveData?.observe(activity, ExportStateObserver(this))
    }

    /**
     * Lazily fetches the shared ViewModel and, on first creation only, attaches this handler's
     * state observer. Later calls return the cached instance without touching the observers.
     */
    internal fun obtainViewModel(): ExportViewModel {
        if (viewModel == null) {
            // 初始化ViewModel
            viewModel = ViewModelProvider(activity).get(ExportViewModel::class.java)
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "app_router" + "EldarenExport#$tag initHandler")
            }
            activity.lifecycle.addObserver(this)
            viewModel!!.stateLiveData.removeObservers(activity)
            viewModel!!.stateLiveData.observe(activity, ExportStateObserver(this))
        }
        return viewModel!!
    }

    /**
     * Dismisses the dialog, which also fires its dismiss listener, cancels any pending auto-hide,
     * and drops the view reference. After that it detaches the handler through doClearWork.
     */
    private fun hideExportState() {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(
                4, null, null,
                "app_router" + "EldarenExport#$tag hideExportState mDialogState=$stateDialog, mStateView=$stateView"
            )
        }
        stateDialog?.let {
            stateDialog?.dismiss()
            stateDialog = null
        }
        stateView?.removeCallbacks(hideRunnable)
        stateView = null
        doClearWork()
    }

    /**
     * Updates an existing dialog's content in place. A positive stateImageRes shows the result
     * icon and always hides the cancel text. Otherwise the icon is hidden, and the cancel text is
     * shown only when a callback is given and the view contains tv_cancel. Tapping it dismisses
     * the dialog first and then runs the callback.
     */
    private fun setExportState(
        dialog: Dialog?,
        container: View?,
        stateStr: String?,
        showProgressBar: Boolean,
        stateImageRes: Int,
        cancelable: Boolean,
        manualCancelCallback: (() -> Unit)?
    ) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(
                4, null, null,
                "app_router" + "EldarenExport#$tag setExportState stateStr=$stateStr," +
                        "stateImageRes=$stateImageRes,cancelable=$cancelable," +
                        "manualCancelCallback=$manualCancelCallback"
            )
        }
        dialog?.setCancelable(cancelable)
        dialog?.setCanceledOnTouchOutside(cancelable)
        container?.findViewById<TextView>(R.id.tv_state)?.text = stateStr
        container?.findViewById<ProgressBar>(R.id.pb_progress)?.isVisible = showProgressBar

        if (stateImageRes > 0) {
            container?.findViewById<TextView>(R.id.tv_cancel)?.visibility = View.GONE
            container?.findViewById<ImageView>(R.id.iv_state)?.visibility = View.VISIBLE
            container?.findViewById<ImageView>(R.id.iv_state)?.setImageResource(stateImageRes)
        } else {
            container?.findViewById<ImageView>(R.id.iv_state)?.visibility = View.GONE
            if (manualCancelCallback != null) {
                // 需要手动取消
                val tvCancel = container?.findViewById<TextView>(R.id.tv_cancel)
                if (tvCancel != null) {
                    tvCancel.visibility = View.VISIBLE
                    tvCancel.setOnClickListener {
                        dialog?.dismiss()
                        manualCancelCallback()
                    }
                    // Returns early so that the fallback below does not hide the cancel text that
                    // was just shown.
                    return
                }
            }
            container?.findViewById<TextView>(R.id.tv_cancel)?.visibility = View.GONE
        }
    }

    /**
     * Tears the dialog down with the activity so that it and its posted runnable do not outlive
     * the window.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onActivityDestroy() {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "app_router" + "EldarenExport#$tag onActivityDestroy")
        }
        hideExportState()
    }

    /**
     * Code 1508 selects the empty-content message and every other code selects the generic failure
     * message. The dialog is made cancelable and closes itself after 1000 ms.
     */
    private fun showStateExportFailed(code: Int) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "app_router" + "EldarenExport#$tag showStateExportFailed")
        }
        val tipText = activity.resources.getString(
            if (code == 1508) {
                R.string.txt_tip_export_content_empty
            } else {
                R.string.txt_tip_export_failed
            }
        )
        showDialogExportState(activity, tipText, false, R.drawable.ic_sigh_red, true, null)
        // stateView is the view showDialogExportState has just created or reused. It stays null
        // when that call returned early, and in that case nothing is scheduled.
        stateView?.postDelayed(hideRunnable, 1000)
    }

    /**
     * Shows the progress state. Only file exports (any exportType other than 1) get a cancel
     * action, and it sets exportCancelled on the shared ViewModel before hiding.
     */
    internal fun showStateExporting() {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "app_router" + "EldarenExport#$tag showStateExporting")
        }
        val cancelCallback: (() -> Unit)? = if (exportType != 1) {
            {
                obtainViewModel().exportCancelled = true
                hideExportState()
            }
        } else null
        showDialogExportState(activity, tipText, true, -1, false, cancelCallback)
    }

    private fun trackExportEvent(category: String, action: String, label: String, guid: String) {
        EldarenTracker.track {
            this.category = category
            this.action = action
            this.label = label
            page = "detail"
            type = "click"
            solviraRoomGuid = guid
        }
    }

    /**
     * Code 0 is success. A note export shows the success icon for 1000 ms. A file export shares
     * the file at exportPath, and if that path is empty it only logs, leaving the dialog as it
     * was.
     */
    fun onExportResult(code: Int) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "app_router" + "EldarenExport#$tag onExportResult code=$code exportType=$exportType")
        }
        if (code == 0) {
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "app_router" + "EldarenExport#$tag handleResultSuccess exportType=$exportType")
            }
            if (exportType == 1) {
                showDialogExportState(
                    activity,
                    activity.resources.getString(R.string.txt_tip_export_success),
                    false,
                    R.drawable.ic_right_yellow,
                    true,
                    null
                )
                stateView?.postDelayed(hideRunnable, 1000)
            } else {
                // 导出为其他格式完成后, 需要分享或查看本地文件
                val filePath = obtainViewModel().exportPath
                if (TextUtils.isEmpty(filePath)) {
                    if (Logger2.isLoggable(4, null)) {
                        Logger2.log(
                            4, null, null,
                            "app_router" + "EldarenExport#$tag handleResultSuccess exportType=$exportType, file path is empty, open file abort"
                        )
                    }
                } else {
                    // Checked before hideExportState, so a finishing activity keeps its state and
                    // no share intent is started.
                    if (activity.isFinishing) return
                    // 分享文件
                    hideExportState()
                    val context: Context = activity
                    if (Logger2.isLoggable(4, null)) {
                        Logger2.log(4, null, null, "app_router" + "EldarenExport# tryShareFile filePath=$filePath")
                    }
                    try {
                        // The authority is the package name, so the app's FileProvider has to be
                        // declared with that authority and cover the export directory. Otherwise
                        // getUriForFile throws, and the catch below only logs the error.
                        val fileUri = FileProvider.getUriForFile(context, context.packageName, File(filePath))
                        val fileType = context.applicationContext.contentResolver.getType(fileUri)
                        if (Logger2.isLoggable(4, null)) {
                            Logger2.log(
                                4, null, null,
                                "app_router" + "EldarenExport# tryShareFile fileUri=$fileUri, fileType=$fileType"
                            )
                        }
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.putExtra(Intent.EXTRA_STREAM, fileUri)
                        // The MIME type comes from the provider's own lookup for the URI, which
                        // can return null.
                        intent.type = fileType
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        if (Logger2.isLoggable(6, null)) {
                            Logger2.log(6, null, e, "EldarenExport# tryShareFile exception")
                        }
                    }
                }
            }
        } else {
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(
                    4, null, null,
                    "app_router" + "EldarenExport#$tag handleResultFailed exportType=$exportType, failedCode=$code"
                )
            }
            // File exports show the failure state for any nonzero code. Note exports send the four
            // listed codes to the paywall launcher instead.
            if (exportType != 1) {
                showStateExportFailed(code)
            } else {
                when (code) {
                    5010,
                    5009,
                    5011,
                    5002
                    -> {
                        hideExportState()
                        // The paywall opens only when the ViewModel holds exportError. Without it,
                        // the dialog is hidden and nothing else happens.
                        obtainViewModel().exportError?.let {
                            EldarenUtils.launchPaywallByResult(
                                activity, code,
                                it.yxServiceLevel,
                                it.isYXSuperVip,
                                it.quotaResetDays,
                                it.costQuota
                            )
                        }
                    }
                    else -> showStateExportFailed(code)
                }
            }
        }
    }

    /**
     * Reuses the showing dialog when there is one, and otherwise builds a new one. It does nothing
     * while the activity is finishing or while exportCancelled is set on the shared ViewModel, so
     * once the user cancels, later states stay hidden as long as that flag stays true.
     */
    @SuppressLint("InflateParams")
    fun showDialogExportState(
        activity: AppCompatActivity,
        stateStr: String?, showProgressBar: Boolean,
        stateImageRes: Int, cancelable: Boolean,
        manualCancelCallback: (() -> Unit)?
    ) {
        if (activity.isFinishing) return
        if (obtainViewModel().exportCancelled) return
        // Updating in place keeps the same stateView, so a hideRunnable posted earlier still
        // targets the live dialog.
        if (stateDialog?.isShowing == true) {
            setExportState(
                stateDialog,
                stateView,
                stateStr,
                showProgressBar,
                stateImageRes,
                cancelable,
                manualCancelCallback
            )
            return
        }
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(
                4, null, null,
                "app_router" + "EldarenExport#$tag showDialogExportState stateStr=$stateStr," +
                        "stateImageRes=$stateImageRes,cancelable=$cancelable," +
                        "manualCancelCallback=$manualCancelCallback"
            )
        }
        val builder = AlertDialog.Builder(activity)
        stateView = LayoutInflater.from(activity).inflate(R.layout.layout_state_export, null)
        builder.setView(stateView)
        stateDialog = builder.create()
        stateDialog?.show()
        setExportState(
            stateDialog,
            stateView,
            stateStr,
            showProgressBar,
            stateImageRes,
            cancelable,
            manualCancelCallback
        )
        // Applied after show, when the dialog's window exists. The background is made transparent
        // so that only the inflated layout is visible.
        stateDialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        stateDialog?.window?.let {
            val attributes = it.attributes
            if (attributes != null) {
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT
                attributes.dimAmount = 0F
                attributes.gravity = Gravity.BOTTOM
                // verticalMargin is a fraction of the screen height. For example, 68 dp is 204 px
                // at density 3, and on a 2000 px tall screen that gives 0.102, lifting the
                // bottom-anchored dialog about 68 dp.
                attributes.verticalMargin =
                    ScreenUtils.dpToPxFloat(68F) * 1F / activity.resources.displayMetrics.heightPixels
                stateDialog?.window?.attributes = attributes
            }
        }
        // Any dismissal, whether from back, an outside tap, the cancel text or hideExportState,
        // detaches the handler until the next export.
        stateDialog?.setOnDismissListener {
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "app_router" + "EldarenExport#${tag} showDialogExportState onDismiss")
            }
            doClearWork()
        }
        // Runs only when a new dialog is created, not when an already showing one is updated.
        onShown?.invoke()
    }

    fun showExportAsMoreDialog() {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "app_router" + "EldarenExport#$tag showExportAsMoreDialog")
        }
        // The dialog returns the chosen type value, which exportByType then maps to a request.
        ExportFormatDialog(activity, solvira) { source -> exportByType(source)
        }.show()
        onShown?.invoke()
    }

    /**
     * Kept so that the bus can find this method by annotation at runtime. It is only called while
     * registered, between construction or reattach and doClearWork.
     */
    @RxBusSubscribe
    @Keep
    fun receiveSolviraEvent(eventBean: SolviraEventBean) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(
                4, null, null,
                "app_router" + "EldarenExport#$tag receiveSolviraEvent eventType=${eventBean.operateType}, guid=${eventBean.solvira.guid}"
            )
        }
        // Ignores events for other items. TextUtils.equals treats two nulls as equal.
        if (!TextUtils.equals(solvira.guid, eventBean.solvira.guid)) return
        when (eventBean.operateType) {
            CollectionAction.DELETE -> {
                // 采集被删除，隐藏弹窗
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(
                        4, null, null,
                        "app_router" + "EldarenExport#$tag receiveSolviraEvent solvira delete,try hide state dialog, guid=${solvira.guid}"
                    )
                }
                // Ends any export in progress for the removed item by hiding its dialog and
                // detaching.
                hideExportState()
            }
            CollectionAction.UPDATE -> {
                // The stored solvira is replaced so that startExportToYXNote re-checks isDirty
                // on the fresh copy. If it is still dirty, pendingExport is set again and the
                // export keeps waiting for the next UPDATE.
                this.solvira = eventBean.solvira
                if (pendingExport) {
                    pendingExport = false
                    if (Logger2.isLoggable(4, null)) {
                        Logger2.log(
                            4, null, null,
                            "app_router" + "EldarenExport#$tag receiveSolviraEvent pending export, start export now, guid=${solvira.guid}"
                        )
                    }
                    startExportToYXNote()
                }
            }
            else -> {
            }
        }
    }

}
