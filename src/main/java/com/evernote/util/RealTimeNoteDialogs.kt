/*
 * Builds the dialog shown when real-time note sync starts, which offers a new note or an existing
 * one. The positive button builds a quick-note intent for a super note, titles it with the current
 * time, adds the quick-note notebook and the default account, and starts it. The negative button
 * posts a HomeRxBusBean carrying the createFragment2100Intent intent on RxBus and then starts
 * MainActivity. Both buttons record a Tracker event first and dismiss the dialog last.
 */
package com.evernote.util

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.skittles.NoteButtonType
import com.evernote.client.tracker.Tracker
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.eldaren.R
import com.obnevio.main.activity.MainActivity
import com.obnevio.utils.QuickNoteHelper
import eldaren.nav.EldarenIntents
import bus.RxBus
import java.text.SimpleDateFormat
import java.util.Date

object RealTimeNoteDialogs {
    @JvmStatic
    fun createRealTimeNoteDialog(context: Context?): AlertDialog {
        return ENAlertDialogBuilder(context)
                .setTitle(R.string.real_time_note_sync_start)
                .setMessage(R.string.real_time_note_desc)
                .setPositiveButton(R.string.real_time_note_new) { dialog: DialogInterface?, _: Int ->
                    val intent = QuickNoteHelper.buildIntent(context!!, Intent(), NoteButtonType.SUPER_NOTE, true, "", "")
                    Tracker.trackEvent("EverSCAN", "note_sync_pro", "create_note", 0L)

                    // The pattern uses fixed Chinese date separators and the default locale; the
                    // title extra is a fixed prefix followed by this formatted time.
                    val sdf = SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
                    val currentDate = sdf.format(Date())
                    intent?.putExtra("EXTRA_TITLE_FROM_REAL_TIME", "实时笔记  $currentDate")

                    // The notebook chosen for quick notes, if any, is put in the intent.
                    QuickNoteHelper.putNotebookExtra(intent)
                    // The account is added after the notebook extra, so the intent carries both
                    // before it is started.
                    ServiceLocator.accountManager().putAccountInIntent(intent!!, ServiceLocator.defaultAccount())

                    // Started through ActivityTracker with null as its third argument instead of
                    // context.startActivity.
                    ActivityTracker.startActivityWithTransition(context, intent, null)
                    dialog?.dismiss()
                }
                .setNegativeButton(R.string.real_time_note_choose) { dialog: DialogInterface?, _: Int ->
                    Tracker.trackEvent("EverSCAN", "note_sync_pro", "select_note", 0L)

                    val rxBusBean = HomeRxBusBean()
                    val noteIntent = EldarenIntents.createFragment2100Intent(context!!)
                    rxBusBean.intent = noteIntent
                    rxBusBean.type = 0
                    // The event is posted before MainActivity is started, so it is already on the
                    // bus when the activity opens.
                    RxBus.getInstance().post(rxBusBean)

                    val intent = Intent(context, MainActivity::class.java)
                    context?.startActivity(intent)
                    dialog?.dismiss()
                }
                .create()
    }
}
