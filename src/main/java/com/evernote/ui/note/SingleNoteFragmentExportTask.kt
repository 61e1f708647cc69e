/*
 * Collects a note's attachments off the main thread, then either exports them to the material
 * library or offers them in a selection dialog. onPreExecute cancels the task if the fragment has
 * exited and otherwise shows dialog 306. doInBackground fills two lists through
 * collectAttachments. onPostExecute runs only while the fragment is attached and its note is
 * ready, then branches on materialLibrary, and both branches remove dialog 306.
 */
package com.evernote.ui.note

import android.app.AlertDialog
import android.os.AsyncTask
import com.evernote.client.SyncService
import com.evernote.note.composer.Attachment
import com.evernote.ui.helper.SelectionHelper
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R

/**
 * 导出附件
 */
class SingleNoteFragmentExportTask(private val fragment:SingleNoteFragment, private val materialLibrary:Boolean):AsyncTask<Void,Void,String>(){
    /**
     * Both lists stay null until doInBackground creates them, and onPostExecute reads them
     * afterwards.
     */
    private var attachments:ArrayList<Attachment>? = null
    private var exportItems:ArrayList<SelectionHelper.Item>? = null
    override fun onPreExecute() {
        super.onPreExecute()
        fragment.apply {
            if(mbIsExited){
                // cancel(false) does not interrupt. doInBackground sees isCancelled and returns
                // early, and AsyncTask calls onCancelled instead of onPostExecute for a cancelled
                // task.
                cancel(false)
                return
            }
            betterShowDialog(306)
        }
    }

    override fun doInBackground(vararg params: Void?): String? {
        // mbIsExited is checked again because the fragment may exit between onPreExecute and the
        // background run.
        if (isCancelled||fragment.mbIsExited){
            return null
        }
        attachments = ArrayList()
        exportItems = ArrayList()
        fragment.collectAttachments(attachments,exportItems)
        return null
    }
    override fun onPostExecute(result: String?) {
        if (!(fragment.isAttachedToActivity&&fragment.isNoteReady())){
            return
        }

        if (materialLibrary){
            fragment.betterRemoveDialog(306)
            // While a sync is running the export is refused with the failure toast, and the wait
            // dialog is already gone by then.
            if (SyncService.isSyncRunning()){
                ToastUtils.showLong(R.string.attachment_export_to_material_library_fail)
                return
            }

            fragment.showProgress()

            val account= fragment.account

            // attachments!! depends on doInBackground having created the list. Both outcomes of
            // the callback hide the progress shown just above.
            AttachmentMaterialConverter.convert(attachments!!,account,object :MaterialCallback{
                override fun onSuccess() {
                    fragment.hideProgress()
                    ToastUtils.showLong(R.string.attachment_export_to_material_library_success)
                }

                override fun onFailure() {
                    fragment.hideProgress()
                    ToastUtils.showLong(R.string.attachment_export_to_material_library_fail)
                }

            })
        }else{
            // SelectionHelper backs the list rows. Item clicks go to ItemCheckClickListener, which
            // is set on the list view after create(), and OK passes the helper to
            // MultiChoiceClickListener.
            val helper = SelectionHelper(fragment.mActivity,attachments, exportItems)
            val dialog = AlertDialog.Builder(fragment.mActivity)
                    .setTitle(R.string.export_res)
                    .setCancelable(true)
                    .setAdapter(helper, NoopClickListener(fragment))
                    .setNegativeButton(R.string.cancel,EmptyClickListener(fragment))
                    .setOnCancelListener(EmptyCancelListener(fragment))
                    .setPositiveButton(R.string.ok,MultiChoiceClickListener(fragment,helper))
                    .create()
            dialog.listView.onItemClickListener=ItemCheckClickListener(fragment,helper)
            dialog.show()
            // In this branch the wait dialog is removed only after the chooser is on screen.
            fragment.betterRemoveDialog(306)
        }
    }
}
