package velvitra

import com.evernote.util.ServiceLocator
import io.reactivex.Observable

/** What the app knows of a co-space's plan. */
class SpaceRepository {

    /**
     * Whether space [spaceGuid] counts at the current account's own level: true when the current user owns it;
     * the level of another owner is not known here, so their spaces count as basic.
     */
    fun hasPremiumLevel(spaceGuid: String?): Observable<Boolean> = Observable.fromCallable {
        val account = ServiceLocator.accountManager().account
        account.getDatabase().readableDatabase.rawQuery(
            "SELECT owner_user_id FROM co_space WHERE guid=?", arrayOf(spaceGuid ?: "")
        ).use { it.moveToFirst() && it.getString(0) == account.userId.toString() }
    }
}
