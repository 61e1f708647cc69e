/*
 * Maps the source the add dialog reports to the fragment call that starts it: album, file picker,
 * audio recording, camera photo or video, or the mini program import.
 */
package com.obnevio.library

import android.view.View
import attach.AttachAction
import com.obnevio.library.view.AddMaterialDialog

/**
 * Runs the add-material action picked in the add dialog.
 */
internal class AddMaterialActionListener(private val fragment: MyLibraryFragment) :
    AddMaterialDialog.OnMaterialSourceSelectedListener {
    override fun onMaterialSourceSelected(view: View, source: AttachAction) {
        // This is a statement when, so an action missing from these cases does nothing.
        when (source) {
            AttachAction.ATTACH_PHOTO -> fragment.openAlbum()
            AttachAction.ATTACH_FILE -> fragment.pickFile()
            AttachAction.RECORD_AUDIO -> fragment.startRecording()
            AttachAction.TAKE_PHOTO -> fragment.takePicture()
            AttachAction.TAKE_VIDEO -> fragment.startVideoCapture()
            AttachAction.IMPORT_WECHAT -> fragment.launchMiniProgram()
        }
    }
}
