/*
 * Shows a guide overlay once for each account-scoped "main_guide_v2" flag. If the flag is already
 * set, onCreate hides both step images, finishes, and posts RxCheckPermissionBean on RxBus. In
 * either case it then writes the flag and gives the container a MainGuidClickListener, which moves
 * through the steps via getCurrentStep and setCurrentStep. finish always returns RESULT_OK and
 * skips the exit animation.
 */
package com.obnevio.eldaren.activity

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import bus.RxBus
import com.evernote.Evernote
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ActionBarUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.RxCheckPermissionBean
import com.obnevio.eldaren.util.EldarenUtil
import com.obnevio.utils.PrefUtil

class EldarenMainGuidActivity : EvernoteFragmentActivity() {

    /**
     * Starts at the first step and is changed only through setCurrentStep.
     */
    private var currentStep = 1

    override fun isPinLockable(): Boolean {
        return false
    }

    override fun finish() {
        // The result is set before super.finish so the calling activity receives RESULT_OK.
        setResult(Activity.RESULT_OK)
        super.finish()
        // Passing zero for both animations removes the close transition.
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActionBarUtils.applyWindowColors(this, resources.getColor(R.color.penkit_dialog_bg_half_transparent))
        val hasShowGuid = PrefUtil.getBoolean(Evernote.getAppContext(), EldarenUtil.accountScopedKey("main_guide_v2"), false)
        if (hasShowGuid) {
            findViewById<ImageView>(R.id.collection_main_guid_step_1).visibility = View.GONE
            findViewById<ImageView>(R.id.collection_main_guid_step_2).visibility = View.GONE
            // finish does not leave onCreate, so the flag write and the listener setup below still
            // run.
            this.finish()
            RxBus.getDefault().post(RxCheckPermissionBean())
        }

        // This writes "main_guide_v2", the same key the check above reads, so later openings skip
        // the guide.
        PrefUtil.putBoolean(Evernote.getAppContext(), EldarenUtil.accountScopedKey("main_guide_v2"), true)
        findViewById<ConstraintLayout>(R.id.view_container).setOnClickListener(MainGuidClickListener(this))
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Reports the back key as handled; every other key returns false without calling super.
        return keyCode == KeyEvent.KEYCODE_BACK
    }

    override fun setStatusBarGrayBg() {
        ActionBarUtils.applyWindowColors(this, resources.getColor(R.color.penkit_dialog_bg_half_transparent))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main_guid
    }

    // Step state shared with the guide click listener
    fun getCurrentStep() = currentStep

    fun setCurrentStep(step: Int) { currentStep = step }

}
