package xm

import com.obnevio.retrofit.bean.velvitra.SpaceBean

/** Told of the co-space sync: the space list as the server sent it, and the end of a sync of all spaces. */
interface SpaceCallback {
    fun onSpaceListReceived(bean: SpaceBean) {}
    fun onAllSpacesSynced() {}
}
