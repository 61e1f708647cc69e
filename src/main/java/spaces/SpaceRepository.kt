package spaces

import com.evernote.util.ServiceLocator
import com.obnevio.velvitra.dbhelperwrapper.VelviTraDbHelper
import io.reactivex.Observable

/** The current user's side of the co-spaces, from the account's database. */
class SpaceRepository {
    /** The role (sharing.ShareRole number) in the space holding note [noteGuid]; ROLE_NONE outside any space. */
    fun getNoteRole(noteGuid: String?): Observable<Int> = VelviTraDbHelper.INSTANCE.observeNoteRole(noteGuid)

    /** Reading chosen: the notes of space [spaceId] that are no longer active in it (co_space_note.is_active = 0). */
    fun getRestrictedNoteGuids(spaceId: String?): Observable<List<String>> = Observable.fromCallable {
        ServiceLocator.accountManager().account.getDatabase().readableDatabase.rawQuery(
            "SELECT guid FROM co_space_note WHERE space_id=? AND is_active=0", arrayOf(spaceId ?: "")
        ).use {
            val guids = ArrayList<String>()
            while (it.moveToNext()) guids.add(it.getString(0))
            guids
        }
    }
}
