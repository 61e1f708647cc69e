package intents

import android.content.Context
import android.content.Intent
import com.obnevio.workspace.WorkSpaceActivity

/** Intents that open the workspace screens. */
object WorkspaceIntents {

    /** Opens the list of workspaces. */
    @JvmStatic
    fun createIntent(context: Context): Intent = Intent(context, WorkSpaceActivity::class.java)
}
