/*
 * Shows a guide overlay and records that it was shown: onCreate tints the window half-transparent,
 * stores a true flag under "find_guide_v1_" plus the user id (empty suffix when logged out), sends
 * two tracking events and routes container taps to FindGuidClickListener. currentStep starts at 1
 * and is reached only through the companion accessors.
 */
package com.obnevio.eldaren.activity

import android.os.Bundle
import android.view.KeyEvent
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.Evernote
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ActionBarUtils
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.utils.PrefUtil

class SolviraFindGuidActivity : EvernoteFragmentActivity() {
  companion object {
    /**
     * Static accessors give outside code access to the private step counter.
     */
    @JvmStatic
    fun getCurrentStep(activity: SolviraFindGuidActivity): Int = activity.currentStep

    @JvmStatic
    fun setCurrentStep(activity: SolviraFindGuidActivity, step: Int) {
      activity.currentStep = step
    }
  }

  private var currentStep: Int = 1
  override fun getLayoutId(): Int {
    return R.layout.activity_find_guid
  }

  override fun isPinLockable(): Boolean {
    return false
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    ActionBarUtils.applyWindowColors(this, resources.getColor(R.color.penkit_dialog_bg_half_transparent))
    PrefUtil.putBoolean(Evernote.getAppContext(), "find_guide_v1_" + if (ServiceLocator.accountManager().isLoggedIn()) ServiceLocator.accountManager().account.info().userId else "", true)
    EldarenTracker.sendEvent("explore_guide", "show", "first")
    EldarenTracker.track(ExploreGuideTrackAction)
    findViewById<ConstraintLayout>(R.id.view_container).setOnClickListener(FindGuidClickListener(this))
  }

  override fun finish() {
    super.finish()
    // Zero animation ids remove the exit transition.
    overridePendingTransition(0, 0)
  }

  override fun setStatusBarGrayBg() {
    ActionBarUtils.applyWindowColors(this, resources.getColor(R.color.penkit_dialog_bg_half_transparent))
  }

  override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
    // Returns true for back so the key-up is consumed and back does nothing; other keys return
    // false without reaching super.
    return keyCode == KeyEvent.KEYCODE_BACK
  }

}
