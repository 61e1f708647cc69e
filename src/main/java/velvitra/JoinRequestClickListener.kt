/*
 * Handles a dialog button press that sends a join request for space guid. It shows the shared
 * progress dialog, makes sure VelvitraRequestManager.instance exists, and calls checkSpaceUpdate
 * with the message and note guid. On success it hides the progress and shows a non-cancelable
 * confirmation dialog on the current activity. That dialog's button only dismisses it. On failure
 * it hides the progress and hands the error code back to the parent VelviTraHelper.
 */
package velvitra

import com.obnevio.retrofit.error.RequestError
import android.app.AlertDialog
import android.content.DialogInterface
import network.RequestCallback
import com.evernote.util.ServiceLocator
import com.obnevio.velvitra.request.VelvitraRequestManager
import com.obnevio.eldaren.R
import com.obnevio.retrofit.error.ApiErrors

class JoinRequestClickListener(
    private val parent: VelviTraHelper,
    private val guid: String,
    private val message: String,
    private val noteGuid: String?
) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        ProgressDialogHelper.showProgress()
        // Creates the shared request manager on first use, so the !! call below finds an instance.
        if (VelvitraRequestManager.instance == null) {
            synchronized(VelvitraRequestManager::class.java) {
                VelvitraRequestManager.instance = VelvitraRequestManager()
            }
        }
        // A null noteGuid is sent as an empty string.
        VelvitraRequestManager.instance!!.checkSpaceUpdate(guid, message, noteGuid ?: "",
            object : RequestCallback {
                override fun onSuccess() {
                    ProgressDialogHelper.dismissProgress()
                    val dialog =
                        AlertDialog.Builder(ServiceLocator.visibility().currentActivity, R.style.Base_Theme_Evernote_Light_Dialog)
                            .setPositiveButton(R.string.got_it, DismissDialogListener5)
                            .setTitle(R.string.co_space_sent_successfully)
                            .setMessage(R.string.co_space_request_approved)
                            .setCancelable(false)
                            .create()
                    dialog.show()
                }

                override fun onFailure(e: RequestError.ApiError) {
                    ProgressDialogHelper.dismissProgress()
                    // Code 11017 makes the parent open the space by guid instead of reporting an
                    // error. Every other code goes to handleJoinError.
                    if (e.code == 11017) {
                        parent.openSpace(guid)
                    } else {
                        parent.handleJoinError(e.code)
                    }
                }
            })
    }
}
