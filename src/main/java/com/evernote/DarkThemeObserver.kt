/*
 * Reacts to a theme change by broadcasting the new dark-theme flag as an intent extra, logging it,
 * then applying it to the workspace dashboard web view when workspaceDetailHelper is set.
 */
package com.evernote

import android.content.Context
import android.content.Intent
import com.evernote.ui.workspace.detail.WorkspaceDashboardWebView

class DarkThemeObserver(private val evernote: Evernote) : io.reactivex.functions.Consumer<Any> {
    override fun accept(o: Any) {
        // The emitted value must be a Boolean; anything else throws ClassCastException here.
        val darkTheme = o as Boolean
        val context: Context = Evernote.getAppContext()
        // 广播主题变化
        val intent = Intent("com.evernote.util.darktheme.THEME_ACTION")
        intent.putExtra("ThemeChangeBroadcastReceiver.DARK_THEME", darkTheme)
        context.sendBroadcast(intent)
        Evernote.log.debug("DarkTheme is being updated :: $o")
        evernote.workspaceDetailHelper?.applyDarkTheme(WorkspaceDashboardWebView.getInstance(evernote), darkTheme)
    }
}
