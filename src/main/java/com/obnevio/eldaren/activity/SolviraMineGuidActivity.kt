/*
 * Shows a half-transparent guide overlay and records, per account, that it has been seen. The flag
 * is written as soon as the screen is created, not when it is closed. A tap on the container is
 * the way out, and the finish has no exit animation.
 */
package com.obnevio.eldaren.activity

import android.os.Bundle
import android.view.KeyEvent
import com.evernote.Evernote
import com.evernote.util.ServiceLocator
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ActionBarUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.utils.PrefUtil

class SolviraMineGuidActivity: EvernoteFragmentActivity() {
    private val view_container get() = findViewById<android.view.View>(R.id.view_container)!!

    override fun getLayoutId(): Int {
        return R.layout.activity_mine_guid
    }

    override fun setStatusBarGrayBg() {
        ActionBarUtils.applyWindowColors(
            this,
            resources.getColor(R.color.penkit_dialog_bg_half_transparent)
        )
    }

    override fun isPinLockable(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActionBarUtils.applyWindowColors(
            this,
            resources.getColor(R.color.penkit_dialog_bg_half_transparent)
        )
        EldarenTracker.track {
            newUser {
                showMine(true)
            }
        }

        // Remember per account that the guide has been shown
        val key = "mine_guide_v1" + "_${if (ServiceLocator.accountManager().isLoggedIn) ServiceLocator.accountManager()
            .account.info().username else ""}"
        PrefUtil.putBoolean(Evernote.getAppContext(), key, true)

        view_container.setOnClickListener {
            finish()
        }
    }

    /**
     * Returns true for a back key-up without calling super, so the default key-up handling is
     * skipped. Other keys return false.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean =
        keyCode == KeyEvent.KEYCODE_BACK

    override fun finish() {
        super.finish()
        // Passing 0, 0 right after finish removes the exit transition.
        overridePendingTransition(0, 0)
    }
}
