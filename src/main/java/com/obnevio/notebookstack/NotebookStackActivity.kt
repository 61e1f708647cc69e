/*
 * Supplies the notebook stack screen with its layout, a fragment built from a bundle carrying the
 * current account, and PIN lock; once the fragment's view exists, it hands the launch intent to
 * the fragment.
 */
package com.obnevio.notebookstack

import android.os.Bundle
import android.view.View

import androidx.fragment.app.FragmentManager

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R

import util.NotebookStackFragmentFactory

class NotebookStackActivity : EvernoteFragmentActivity() {

    /**
     * The fragment's arguments are a new Bundle into which the account manager puts this
     * activity's account.
     */
    override fun createFragment(): EvernoteFragment = NotebookStackFragmentFactory.newFragment(
        ServiceLocator.accountManager().putAccount(
            Bundle(),
            account
        )
    )

    override fun isPinLockable() = true

    override fun onFragmentViewCreated(
        manager: FragmentManager?,
        fragment: EvernoteFragment?,
        view: View?,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewCreated(manager, fragment, view, savedInstanceState)
        // Runs after the base handling; a null fragment gets no intent.
        fragment?.setPendingIntent(intent)
    }

    override fun getLayoutId(): Int {
        return R.layout.redesign_activity_notebook_stack
    }
}
