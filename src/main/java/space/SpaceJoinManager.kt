package space

import com.obnevio.retrofit.error.RequestError
import com.obnevio.velvitra.request.VelvitraRequestManager
import network.RequestCallback
import velvitra.ProgressDialogHelper
import velvitra.VelviTraHelper

/** Joins a co-space from an invite link (space id, link time stamp and key). */
class SpaceJoinManager {

    /**
     * Sends the link's join request; on success, or when the user already belongs to the space (11017), the
     * space opens, else the reason is shown. [channel] names where the link was shared; the request doesn't carry it.
     */
    fun joinSpace(spaceId: String, timestamp: String, key: String, channel: String) {
        ProgressDialogHelper.showProgress()
        val manager = VelvitraRequestManager.instance ?: VelvitraRequestManager().also { VelvitraRequestManager.instance = it }
        val helper = VelviTraHelper.getInstance() ?: VelviTraHelper().also { VelviTraHelper.setInstance(it) }
        manager.checkSpaceUpdate(spaceId, timestamp, key, object : RequestCallback {
            override fun onSuccess(vararg objects: Any?) {
                ProgressDialogHelper.dismissProgress()
                helper.openSpace(spaceId)
            }

            override fun onError(apiError: RequestError.ApiError?) {
                ProgressDialogHelper.dismissProgress()
                if (apiError?.code == 11017) helper.openSpace(spaceId) else helper.handleJoinError(apiError?.code ?: -1)
            }
        })
    }

    companion object {
        @Volatile
        private var instance: SpaceJoinManager? = null

        @JvmStatic
        fun getInstance(): SpaceJoinManager? = instance

        @JvmStatic
        fun setInstance(manager: SpaceJoinManager?) {
            instance = manager
        }
    }
}
