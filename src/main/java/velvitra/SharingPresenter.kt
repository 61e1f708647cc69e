package velvitra

import com.evernote.sharing.profile.ProfileStartSharingFragment
import com.obnevio.retrofit.bean.velvitra.InviteUserInfoBean
import com.obnevio.retrofit.error.ApiError
import com.obnevio.retrofit.error.RequestError
import com.obnevio.velvitra.request.VelvitraRequestManager
import network.RequestCallback
import space.SpaceNoteHelper
import tiers.ContactType

/** Adds members to a co-space for the add-members screen. */
class SharingPresenter(private val view: SharingView) {

    /** Looks up the space of note [noteGuid]; [callback] gets the space id (nothing when the note is in no space). */
    fun fetchSpaceId(noteGuid: String?, callback: RequestCallback) {
        SpaceNoteHelper().getSpaceId(noteGuid)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ callback.onSuccess(it) }, { callback.onError(ApiError.from(it)) })
    }

    /** Invites the selected recipients (by user id, email or phone, each with its role) and tells the view the result. */
    fun addMembers(spaceId: String?, items: List<ProfileStartSharingFragment.ProfileSharingItem>) {
        val invites = ArrayList<InviteUserInfoBean>()
        for (selected in items) {
            val recipient = selected.item ?: continue
            invites.add(InviteUserInfoBean().apply {
                when (recipient.mContactType) {
                    ContactType.EMAIL -> email = recipient.mContactId
                    ContactType.SMS -> phone = recipient.mContactId
                    else -> requestUserId = recipient.mUserId.toString()
                }
                role = selected.permission
            })
        }
        val manager = VelvitraRequestManager.instance ?: VelvitraRequestManager().also { VelvitraRequestManager.instance = it }
        manager.inviteUsers(spaceId ?: "", invites, object : RequestCallback {
            override fun onSuccess(vararg objects: Any?) = view.onAddMembersResult(true, 0)
            override fun onError(apiError: RequestError.ApiError?) = view.onAddMembersResult(false, apiError?.code ?: -1)
        })
    }

    companion object {
        /** Whether [count] goes over the current plan's limit [key] ("memberCountLimit": members of a space); -1 means no limit. */
        @JvmStatic
        fun isOverLimit(count: Int, key: String): Boolean {
            val payWalls = PayWallManager.instance ?: PayWallManager().also { PayWallManager.instance = it }
            val limit = when (key) {
                "memberCountLimit" -> payWalls.getCurrentPayWall().memberLimit
                else -> -1
            }
            return limit >= 0 && count > limit
        }
    }
}
