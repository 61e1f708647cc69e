/*
 * Finds the restart screen through the launch intent the package manager gives for the app's own
 * package, and ends the process by killing its own pid.
 */
package process

import android.content.Intent
import com.evernote.Evernote

/** [EvernoteProcess] for the running app. */
class EvernoteProcessImpl : EvernoteProcess {
    override fun execute() {
        val context = Evernote.getAppContext()
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(it)
        }
        // Runs even when the package has no launch intent, so the process then ends without
        // restarting.
        killProcess()
    }

    override fun killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid())
    }
}
