/*
 * Sends mind map analytics events to Tracker and puts USER_ID into each event's properties. The
 * link-click loggers pick a mind map or outline block by mode and hand it to logAction, which lets
 * the block fill screen, label and properties before tracking. They then write a readable line to
 * the logger unless the boot flag is set. logMindMapEvent instead takes screen and label from the
 * fragment's current mode and lets an optional caller block adjust them last.
 */
package com.obnevio.mindmap.analytics

import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.util.ServiceLocator
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.mindmap.MindMapMode
import logging.Logger2
import tracking.AnalyticsKey

object MindMapAnalytics {

    private fun logAnalytics(isMindMapMode: Boolean, action: String, noteId: String) {
      if(isMindMapMode){
        val msg = mindMapEditorAnalytics(action, noteId)
        logLine(msg)
      }else{
        val msg = outLineEditorAnalytics(action, noteId)
        logLine(msg)
      }

    }

    /**
     * Note links and external links are separate actions, e.g. a note link in outline mode sends
     * click_select_note_link with label mode_outline.
     */
    fun logSelectNoteLink(isMindMapMode: Boolean, isNoteLink: Boolean, noteId: String) {
      logAnalytics(isMindMapMode, if (isNoteLink) "click_select_note_link" else "click_select_external_link", noteId)
    }

    fun logQuickLookLink(isMindMapMode: Boolean, isNoteLink: Boolean, noteId: String){
      logAnalytics(isMindMapMode, if (isNoteLink)  "click_quick_look_note_link" else "click_quick_look_external_link", noteId)
    }


    private fun mindMapEditorAnalytics(
      action: String,
      noteId: String
    ): String {
      // The event is tracked here, and the returned text is used only for the log line.
      logAction(action, MindMapEditorBlock("mode_mindmap", noteId))
      return "mindMapEditorAnalytics action:$action  _label:mode_mindmap  noteId:$noteId"
    }

    private fun outLineEditorAnalytics(
      action: String,
      noteId: String
    ): String {
      logAction(action, OutlineEditorBlock("mode_outline", noteId))
      return "outLineEditorAnalytics action:$action  _label:mode_outline  noteId:$noteId"
    }


    fun logMindMapEvent(fragment: MindMapFragment, action: String?, blockF: ((AnalyticsParams)->Unit)?) {
      val analyticsParams = AnalyticsParams()
      analyticsParams.screen = "mindmap_editor"

      val currentMode = fragment.viewModel.modeLiveData.value
      // The screen stays mindmap_editor unless the mode is OUTLINE, and a null mode keeps the
      // default.
      if (currentMode != null && currentMode == MindMapMode.OUTLINE) {
          analyticsParams.screen = "mindmap_outline"
      }

      // The label stays empty when the mode or its value is null.
      fragment.viewModel.modeLiveData.value?.value?.let {
        analyticsParams.label = "mode_$it"
      }

      // A fresh map replaces any properties, so NOTE_ID and USER_ID are always present before the
      // caller's block runs.
      analyticsParams.properties = HashMap<AnalyticsKey,String>()
      analyticsParams.properties!!.put(AnalyticsKey.NOTE_ID, fragment.noteGuid)
      analyticsParams.addProperty(AnalyticsKey.USER_ID to ServiceLocator.accountManager().getAccount().userId.toString())
      // This runs after the defaults are set, so whatever the block sets for screen, label or
      // properties is what gets tracked.
      blockF?.invoke(analyticsParams)

      Tracker.trackEvent(analyticsParams.screen, action, analyticsParams.label, analyticsParams.properties, null)
    }


    fun logAction(action: String, blockF: (AnalyticsParams)->Unit){
      val analyticsParams = AnalyticsParams()

      // The block runs before USER_ID is added, so the account's id replaces any USER_ID the block
      // put.
      blockF.invoke(analyticsParams)
      analyticsParams.addProperty(AnalyticsKey.USER_ID to ServiceLocator.accountManager().getAccount().userId.toString())
      Tracker.trackEvent(analyticsParams.screen, action, analyticsParams.label, analyticsParams.properties, null)
    }


    private fun logLine(str: String){
      // Nothing is logged while the boot flag is set, and the same level is both checked and used.
      if(!Evernote.isBootFlag()){
        val logger = Logger2.instance
        if (logger.isLoggable(4, null)) {
          logger.log(4, null, null, "mind map log :$str")
        }
      }
    }
}
