package com.evernote.ui.workspace.create

import android.os.Bundle
import com.obnevio.eldaren.R

/** The create-space screen on tablets: the same screen, shown as a dialog. */
class CreateWorkspaceTabletActivity : CreateWorkspaceActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Base_Theme_Evernote_Light_Dialog)
        super.onCreate(savedInstanceState)
    }
}
