package rolequery

import com.obnevio.velvitra.dbhelperwrapper.VelviTraDbHelper
import io.reactivex.Observable

/** The current user's role in the co-space holding a note. */
class NoteRoleRepository {
    /** The role (sharing.ShareRole number) in the space holding note [noteGuid]; ROLE_NONE outside any space. */
    fun queryRole(noteGuid: String?): Observable<Int> = VelviTraDbHelper.INSTANCE.observeNoteRole(noteGuid)
}
