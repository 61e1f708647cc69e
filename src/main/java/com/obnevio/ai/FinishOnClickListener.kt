/*
 * Finishes the bind mobile screen on tap, the same action as the close listener.
 */
package com.obnevio.ai

import android.view.View

/**
 * 关闭绑定手机页面
 *
 */
internal class FinishOnClickListener internal constructor(
        private val activity: BindMobileActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.finish()
    }

}
