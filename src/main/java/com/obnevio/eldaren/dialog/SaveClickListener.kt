/*
 * Handles the save click in the clip editor: it logs a save event, logs whether smart clip is on
 * or off, and then checks the clip quota.
 */
package com.obnevio.eldaren.dialog

import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.ClipQuotaChecker
import com.obnevio.eldaren.util.EldarenTracker

/**
 * 保存按钮点击事件
 */
internal class SaveClickListener(
        private val dialog: CollectionClipEditorController.InnerDialog
) : View.OnClickListener {
    override fun onClick(view: View?) {
        EldarenTracker.trackClipperAppOut("save")
        // The cast throws if the cached view for this id is missing or is not a SwitchCompat.
        val stSmartClip = dialog.getCachedView(R.id.st_smart_clip) as SwitchCompat
        if(stSmartClip.isChecked){
            EldarenTracker.trackClipperAppOut("smartclip_open")
        }else{
            EldarenTracker.trackClipperAppOut("smartclip_off")
        }

        // When the quota check fails, the click stops here. The smart clip state is tracked before
        // this point, so it is logged even when saving is blocked.
        if (!ClipQuotaChecker.checkQuotaOrShowPaywall(context = dialog.context)) {
            return
        }
        // 开关状态和标题暂未使用
        val isSmartClip = (dialog.getCachedView(R.id.st_smart_clip) as SwitchCompat).isChecked
        val title = (dialog.getCachedView(R.id.et_input_title) as EditText?)?.text?.toString()
    }

}
