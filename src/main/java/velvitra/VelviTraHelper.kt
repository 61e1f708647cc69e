package velvitra

import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.velvitra.request.VelviTraSyncer

/** Opens a co-space from a message or link: checks that it is still listed for the user, then opens it. */
class VelviTraHelper {

    /** Fetches the space list; VelviTraJoinCallback opens space [guid] when listed and joinable, else shows why not. */
    fun openSpace(guid: String) {
        ProgressDialogHelper.showProgress()
        val join = VelviTraJoinCallback(guid)
        VelviTraSyncer.getInstance().requestSpaceList(object : VelviTraJoinHelper.VelviTraJoinCallback {
            override fun onSpaceListReceived(bean: SpaceBean) = join.onSuccess(bean)
            override fun onResult(error: Throwable?) = join.onFailure(null)
        })
    }

    /** Shows why joining failed: the member limit of the space, or that it can't be opened. */
    fun handleJoinError(code: Int) {
        if (code == 11037 || code == 11038) {
            ToastUtils.showLong(R.string.co_space_member_reached_limit_owner)
        } else {
            ToastUtils.showLong(R.string.co_space_cannot_open)
        }
    }

    companion object {
        const val loggerTag = "VelviTraHelper"

        @Volatile
        private var instance: VelviTraHelper? = null

        @JvmStatic
        fun getInstance(): VelviTraHelper? = instance

        @JvmStatic
        fun setInstance(helper: VelviTraHelper?) {
            instance = helper
        }
    }
}
