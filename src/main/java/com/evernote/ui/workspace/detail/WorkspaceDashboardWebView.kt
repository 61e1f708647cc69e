package com.evernote.ui.workspace.detail

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView

/**
 * The web view that shows the workspaces dashboard. One instance, made with the application context, is kept so
 * that the dashboard stays loaded between visits to the list.
 */
@SuppressLint("ViewConstructor")
class WorkspaceDashboardWebView private constructor(context: Context) : WebView(context) {

    companion object {
        private var instance: WorkspaceDashboardWebView? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): WorkspaceDashboardWebView =
            instance ?: WorkspaceDashboardWebView(context.applicationContext).also { instance = it }
    }
}
