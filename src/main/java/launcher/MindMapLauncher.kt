package launcher

import app.util.AppUtils
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.mindmap.EditorMode
import com.obnevio.supernote.outline.ui.MindMapBlockEditorFragment

/** Opens the mind map block editor; the outline mode needs the outline feature. */
object MindMapLauncher {
    @JvmStatic
    @JvmOverloads
    fun open(
        activity: EvernoteFragmentActivity,
        mode: EditorMode,
        createNewMindMapBlock: Boolean,
        enml: String? = null,
        noteGuid: String? = null,
        callback: VipCallback? = null
    ) {
        // Without the outline feature the editor is not opened and the caller is told.
        if (mode == EditorMode.OUTLINE && !AppUtils.hasOutlineFeature()) {
            callback?.onDenied()
            return
        }
        callback?.onGranted()
        MindMapBlockEditorFragment.openEditor(activity, mode, createNewMindMapBlock, enml, noteGuid)
    }
}
