/*
 * Shows the redesigned guide with an animation. onCreate tints the window, has a lazily built
 * ClipboardHelper handle a configured demo link with a no-op callback, and marks "main_guide_v3"
 * plus an account suffix as shown. It then posts GuideAnimationTask on the guide image, and that
 * task stores its AnimatorSet and running flag through the public accessors. onDestroy cancels the
 * set if it is still running. finish returns RESULT_OK without a transition.
 */
package com.obnevio.eldaren.activity

import android.animation.AnimatorSet
import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView
import com.evernote.Evernote
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.clipper.ClipboardHelper
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ActionBarUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.utils.PrefUtil

class EldarenMainGuidRedesignActivity : EvernoteFragmentActivity() {

    /**
     * The ClipboardHelper is built on first access to value, which happens in onCreate.
     */
    private val clipperLazy = lazy {
        ClipboardHelper()
    }

    /**
     * Assigned only through setGuideAnimatorSet; it stays unset if the posted task never runs,
     * which is why onDestroy checks it.
     */
    lateinit var animatorSet: AnimatorSet
    /**
     * This activity never reads or writes this flag itself; only isAnimating and setAnimating
     * touch it.
     */
    private var animating = false

    override fun isPinLockable(): Boolean {
        return false
    }

    override fun finish() {
        setResult(Activity.RESULT_OK)
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActionBarUtils.applyWindowColors(
            this,
            resources.getColor(R.color.penkit_dialog_bg_half_transparent)
        )
        // The configured value is cast to String, so a config entry of any other type throws
        // ClassCastException here.
        clipperLazy.value.handleClipText(
            NoOpClipperCallback(),
            androidx.activity.result.MiscUtils.configValue(
                "novice_guide_clipper_demo_web_link",
                "https://guide.example/clipper-demo",
                "ConfigurationManager.get\u2026clipper-demo\"\n            )"
            ) as String
        )

        // Guide flag key is suffixed with the current account when one is available
        PrefUtil.putBoolean(
            Evernote.getAppContext(),
            StringBuilder("main_guide_v3").append('_')
                .append(
                    if (android.support.v4.media.session.SessionUtils.isLoggedIn("Global.accountManager()"))
                        androidx.appcompat.view.AccountLookupUtils.userIdText("Global.accountManager()")
                    else ""
                ).toString(),
            true
        )
        // post queues the task on the view's message queue, so it runs after onCreate returns
        // instead of inside it.
        findViewById<ImageView>(R.id.guidIv).post(GuideAnimationTask(this@EldarenMainGuidRedesignActivity))
        EldarenTracker.track { }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isInitialized check avoids UninitializedPropertyAccessException when no animation
        // was ever created.
        if (::animatorSet.isInitialized && animatorSet.isRunning) {
            animatorSet.cancel()
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK
    }

    override fun setStatusBarGrayBg() {
        ActionBarUtils.applyWindowColors(
            this,
            resources.getColor(R.color.penkit_dialog_bg_half_transparent)
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main_guid_redesign
    }

    // Animation state shared with the guide animation task
    fun getGuideAnimatorSet(): AnimatorSet = animatorSet

    fun setGuideAnimatorSet(set: AnimatorSet) { animatorSet = set }

    /**
     * Status bar height in pixels, exposed for the animation task to position views.
     */
    fun getGuideStatusBarHeight(): Int = ViewUtil.getStatusBarHeight(resources)

    fun isAnimating(): Boolean = animating

    fun setAnimating(value: Boolean) { animating = value }

}
