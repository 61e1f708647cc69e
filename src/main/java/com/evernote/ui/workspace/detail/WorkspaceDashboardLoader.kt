package com.evernote.ui.workspace.detail

import android.net.Uri
import com.evernote.util.ServiceLocator
import dashboard.DashboardParams
import io.reactivex.disposables.Disposable

/**
 * Loads the current account's workspaces dashboard (a page of the account's service) into the dashboard web view,
 * signed in through the auth cookie, in the theme and language of [DashboardParams].
 */
class WorkspaceDashboardLoader {

    private var pending: Disposable? = null

    fun load(webView: WorkspaceDashboardWebView, params: DashboardParams) {
        val account = ServiceLocator.accountManager().account
        // Reading chosen: the page is named after the call, under the account's service URL as the sibling web pages.
        val url = Uri.parse(account.info().serviceUrl + "/workspace/dashboard").buildUpon()
            .appendQueryParameter("theme", if (params.darkTheme) "dark" else "light")
            .appendQueryParameter("locale", params.locale)
            .build().toString()
        WorkspaceDetailHelper().applyDarkTheme(webView, params.darkTheme)
        pending?.dispose()
        pending = ServiceLocator.cookieUtil().setCookies("WorkspaceDashboardLoader", url, account)
            .subscribe { webView.loadUrl(url) }
    }
}
