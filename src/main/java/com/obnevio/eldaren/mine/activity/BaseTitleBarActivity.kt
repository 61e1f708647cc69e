/*
 * Gives title-bar screens a shared setup: after the base onCreate, the back icon finishes the
 * activity, the title view shows getTitleText, and the status bar gets the base background colour.
 * Both views are looked up by id and skipped when the layout lacks them.
 */
package com.obnevio.eldaren.mine.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.evernote.util.ActionBarUtils
import com.obnevio.base.BaseActivity
import com.obnevio.eldaren.R

abstract class BaseTitleBarActivity : BaseActivity() {

    /**
     * Re-declared abstract so every subclass must supply its own title.
     */
    abstract override fun getTitleText(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val backView = findViewById<AppCompatImageView>(R.id.iv_back)
        if (backView != null) {
            backView.setOnClickListener {
                finish()
            }
        }

        val title = findViewById<TextView>(R.id.tv_title)
        if (title != null) {
            title.text = getTitleText()
        }

        // Called last and dispatched virtually, so a subclass override, such as the one in
        // AppWidgetSettingActivity, replaces this colour.
        setStatusBarGrayBg()

    }

    override fun setStatusBarGrayBg() {
        ActionBarUtils.applyWindowColors(this, ContextCompat.getColor(this, R.color.eldaren_base_bg_color))
    }

}
