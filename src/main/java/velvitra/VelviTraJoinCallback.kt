/*
 * Handles the reply to a space-list request made to join space guid. On success it looks for guid
 * in the returned SpaceBean. When the space is found, it asks VelviTraSyncer for join permission;
 * if that succeeds, it opens CooperationSpaceDetailActivity for the space and requests a sync.
 * Failures show co_space_not_exist if the list call fails or the space is absent, and
 * co_space_cannot_open if the permission call fails. Each of these outcomes dismisses the shared
 * progress dialog.
 */
package velvitra

import android.content.Intent
import android.util.Log
import network.RequestCallback
import com.evernote.Evernote
import com.evernote.client.SyncService
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity
import com.evernote.util.ToastUtils
import com.obnevio.velvitra.bean.SpaceProto
import com.obnevio.velvitra.request.VelviTraSyncer
import com.obnevio.eldaren.R
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.retrofit.error.RequestError

class VelviTraJoinCallback(private val guid: String) : RequestCallback {
    override fun onFailure(error: RequestError.ApiError?) {
        ProgressDialogHelper.dismissProgress()
        ToastUtils.showLong(R.string.co_space_not_exist)
    }

    override fun onSuccess(vararg objs: Any?) {
        var spaceExists = false;
        try {
            // objs[0] must be a SpaceBean. A missing or different object throws and is logged, and
            // because spaceExists stays false, the not-exist toast follows.
            val spaceBean = objs[0] as SpaceBean
            for (space: SpaceProto in spaceBean.space) {
                // If guid matches more than one entry, a permission request is sent for each
                // match.
                if (space.guid == guid) {
                    spaceExists = true
                    // Creates the syncer on first use, so the !! call below finds an instance.
                    if (VelviTraSyncer.getInstance() == null) {
                        synchronized(VelviTraSyncer::class.java) {
                            VelviTraSyncer.setInstance(VelviTraSyncer())
                        }
                    }
                    VelviTraSyncer.getInstance()!!.getJoinPermission(guid, object: RequestCallback {
                        override fun onFailure(error: RequestError.ApiError?) {
                            ProgressDialogHelper.dismissProgress()
                            ToastUtils.showLong(R.string.co_space_cannot_open)
                        }

                        override fun onSuccess(vararg objs: Any?) {
                            ProgressDialogHelper.dismissProgress()
                            val intent = Intent(Evernote.getAppContext(), CooperationSpaceDetailActivity::class.java)
                            intent.putExtra("co_space_id", guid)
                            intent.putExtra("co_space_hide_skittle", "")
                            // The activity is started from the application context, which Android
                            // allows only with FLAG_ACTIVITY_NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            Evernote.getAppContext().startActivity(intent)
                            SyncService.requestSync(SyncService.SyncOptions(), "VelviTraMemberRequest.getJoinPermission")
                        }

                    })
                }
            }
        } catch (e: Exception) {
            val tag = VelviTraHelper.loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, e.toString())
            }
        }
        // This check runs right after the permission request is sent, not after its reply. When
        // the space was found, the progress dialog stays up until the permission callback
        // dismisses it.
        if (!spaceExists) { // 共享空间已删除
            ProgressDialogHelper.dismissProgress()
            ToastUtils.showLong(R.string.co_space_not_exist)
        }
    }
}
