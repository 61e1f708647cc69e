package com.evernote.ui.workspace.detail

import android.os.Bundle
import com.obnevio.base.BaseActivity
import com.obnevio.eldaren.R

/**
 * One workspace as its own screen (opened from a space link): shows [WorkspaceDetailFragment] with the intent's
 * extras (workspace guid, name, account) as its arguments.
 */
class WorkspaceDetailActivity : BaseActivity() {

    override fun onActionBarHomeIconClicked() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_velvitra)
        if (savedInstanceState == null) {
            showFragment(WorkspaceDetailFragment().apply { arguments = intent.extras })
        }
    }
}
