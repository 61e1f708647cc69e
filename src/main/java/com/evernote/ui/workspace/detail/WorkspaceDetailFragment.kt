package com.evernote.ui.workspace.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.client.AbstractAccount
import com.evernote.client.AccountManager
import com.evernote.ui.EvernoteFragment
import com.evernote.util.ServiceLocator

/**
 * One workspace: its page of the account's service (.../workspace/<guid>, the web form NoteAccessHelper knows),
 * signed in through the auth cookie, titled with the workspace's name. Leaving it answers the fragment that opened it.
 */
class WorkspaceDetailFragment : EvernoteFragment() {

    private var webView: WebView? = null

    override fun getTitleText(): String? = arguments?.getString(ARG_NAME)

    override fun getFragmentName(): String = "WorkspaceDetailFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = WebView(inflater.context)
        view.webViewClient = WebViewClient()
        view.settings.javaScriptEnabled = true
        WorkspaceDetailHelper().applyDarkTheme(view, Pref.USE_DARK_THEME.value())
        webView = view
        val url = account.info().serviceUrl + "/workspace/" + arguments?.getString(ARG_GUID)
        ServiceLocator.cookieUtil().setCookies("WorkspaceDetailFragment", url, account)
            .subscribe { if (webView === view) view.loadUrl(url) }
        return view
    }

    override fun onDestroyView() {
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The list reloads its dashboard on this answer (request code 9738).
        @Suppress("DEPRECATION")
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, null)
        super.onDestroy()
    }

    companion object {
        private const val ARG_GUID = "ARG_WORKSPACE_GUID"
        private const val ARG_NAME = "ARG_WORKSPACE_NAME"

        @JvmStatic
        fun newInstance(account: AbstractAccount, guid: String, name: String): WorkspaceDetailFragment =
            WorkspaceDetailFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_GUID, guid)
                    putString(ARG_NAME, name)
                    putInt(AccountManager.EXTRA_ACCOUNT_ID, account.userId)
                }
            }

        /** Opens the workspace as its own screen ([WorkspaceDetailActivity]); the extras are the fragment's arguments. */
        @JvmStatic
        fun newIntent(account: AbstractAccount, guid: String, name: String): Intent =
            Intent(Evernote.getAppContext(), WorkspaceDetailActivity::class.java)
                .putExtra(ARG_GUID, guid)
                .putExtra(ARG_NAME, name)
                .putExtra(AccountManager.EXTRA_ACCOUNT_ID, account.userId)
    }
}
