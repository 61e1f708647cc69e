package helper

import com.evernote.Evernote
import com.evernote.util.ServiceLocator
import com.obnevio.utils.PreferenceUtils
import entity.VelviTra
import io.reactivex.Observable
import velvitra.VelviTraHelper

/** The stored co-spaces as the space list requests need them: storing the list, the personal usn and ownership. */
class CoSpaceHelper {

    /** Stores [spaces] (see [VelviTraHelper.saveAll]); emits true when done. */
    fun insert(spaces: List<VelviTra>): Observable<Boolean> = VelviTraHelper().saveAll(spaces)

    /** Keeps the personal usn [usn] that the space list reported; emits true when stored. */
    fun updateMonolithUsn(usn: Int): Observable<Boolean> = Observable.fromCallable {
        PreferenceUtils.putInt(Evernote.getAppContext(), MONOLITH_USN_KEY, usn)
        true
    }

    /** Whether the current user owns space [spaceId]. */
    fun isSpaceOwner(spaceId: String?): Observable<Boolean> = Observable.fromCallable {
        val account = ServiceLocator.accountManager().account
        account.getDatabase().readableDatabase.rawQuery(
            "SELECT owner_user_id FROM co_space WHERE guid=?", arrayOf(spaceId ?: "")
        ).use { it.moveToFirst() && it.getString(0) == account.userId.toString() }
    }

    companion object {
        const val MONOLITH_USN_KEY = "co_space_monolith_usn"
    }
}
