/*
 * The deleted co_space rows are read on an io thread into an ArrayAdapter list. A tap opens a
 * confirm dialog. Confirming either opens the paywall or calls restore. restore asks the server
 * first and then restores the space locally. On success it removes the row and starts a sync.
 * ownedCount is read from the intent once, and each owned restore raises it. That way the limit
 * check in confirmRestore sees the spaces restored while the screen is open.
 */
package com.evernote.ui.cooperation

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import app.network.ApiClient
import com.evernote.client.SyncService
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.cooperation.paywall.CooperationSpacePaywallActivity
import com.evernote.ui.cooperation.paywall.PayWallType
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.google.gson.JsonObject
import com.obnevio.eldaren.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import velvitra.PayWallManager
import velvitra.VelviTraHelper

/**
 * The deleted co-spaces of the account (co_space rows no longer active); a tap offers to restore one. Restoring an
 * owned space counts against the plan's space limit (the owned count comes as "CO_SPACE_LIST_SIZE_KEY").
 */
class CooperationSpaceListTrashActivity : EvernoteFragmentActivity() {

    /**
     * The hosted fragment does all the work.
     */
    override fun createFragment(): EvernoteFragment = TrashListFragment()

    class TrashListFragment : EvernoteFragment() {

        // ArrayAdapter with simple_list_item_1 shows toString, so each row shows the space name.
        private class DeletedSpace(val guid: String, val name: String, val isOwner: Boolean) {
            override fun toString(): String = name
        }

        private lateinit var adapter: ArrayAdapter<DeletedSpace>
        // Owned spaces, checked against the plan limit. For example, with a limit of 3 and a count
        // of 2, one owned restore raises the count to 3. The next owned restore then opens the
        // paywall.
        private var ownedCount = 0

        override fun getTitleText(): String? = getString(R.string.co_space_list_trash_title)

        override fun getFragmentName(): String = "CooperationSpaceListTrashFragment"

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            // A missing extra gives 0, so the limit check only stops restores when the limit
            // itself is 0.
            ownedCount = mActivity.intent.getIntExtra("CO_SPACE_LIST_SIZE_KEY", 0)
            val list = ListView(inflater.context)
            adapter = ArrayAdapter(inflater.context, android.R.layout.simple_list_item_1, ArrayList())
            list.adapter = adapter
            // The row position indexes the adapter directly, because the list has no header rows.
            list.setOnItemClickListener { _, _, position, _ -> confirmRestore(adapter.getItem(position)!!) }
            loadDeletedSpaces()
            return list
        }

        private fun loadDeletedSpaces() {
            // The account is taken on the calling thread; the callable below only reads from it.
            val account = ServiceLocator.accountManager().account
            Observable.fromCallable {
                val userId = account.userId.toString()
                val spaces = ArrayList<DeletedSpace>()
                account.getDatabase().readableDatabase.rawQuery(
                    "SELECT guid, name, owner_user_id FROM co_space WHERE is_active=0", null
                ).use {
                    while (it.moveToNext()) {
                        // A null name shows as an empty row. The owner flag is true only when
                        // owner_user_id equals the account's user id as text, so a null owner is
                        // never treated as owned.
                        spaces.add(DeletedSpace(it.getString(0), it.getString(1) ?: "", it.getString(2) == userId))
                    }
                }
                spaces
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ spaces ->
                    adapter.clear()
                    // The whole list is replaced. The error handler is empty, so a failed query
                    // leaves the current rows in place.
                    adapter.addAll(spaces)
                }, {})
        }

        private fun confirmRestore(space: DeletedSpace) {
            AlertDialog.Builder(mActivity)
                .setMessage(getString(R.string.co_space_restore_confirm, space.name))
                .setPositiveButton(R.string.confirm) { _, _ ->
                    val manager = PayWallManager.instance ?: PayWallManager().also { PayWallManager.instance = it }
                    // Only owned spaces count against the limit. For example, a count of 5 with a
                    // limit of 5 opens the space-count paywall with 5, and nothing is restored.
                    if (space.isOwner && ownedCount >= manager.getCurrentPayWall().spaceCreateLimit) {
                        CooperationSpacePaywallActivity.start(mActivity, PayWallType.PAY_WALL_TYPE_SPACE_COUNT, ownedCount)
                    } else {
                        restore(space)
                    }
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }

        /** Restores [space] on the server, then marks it active here and syncs so the space list shows it. */
        private fun restore(space: DeletedSpace) {
            // The request body is {"spaceId": guid}.
            val body = JsonObject()
            body.addProperty("spaceId", space.guid)
            // A server status of 0 goes on to the local restore. Any other status becomes an error
            // carrying the server's message. That error, or a failed local restore, ends in the
            // failure toast.
            ApiClient.getInstance().createApiService()
                .restoreSpace(ServiceLocator.accountManager().account.authToken, body)
                .flatMap { data ->
                    if (data.commonResponse.status == 0) VelviTraHelper().restoreSpace(space.guid)
                    else Observable.error(IllegalStateException(data.commonResponse.msg))
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The row is removed only after both server and local steps succeed. The sync
                    // that follows lets the space list pick up the restored space.
                    adapter.remove(space)
                    if (space.isOwner) ownedCount++
                    SyncService.startSync(SyncService.SyncOptions(), "CooperationSpaceListTrash restore")
                }, { ToastUtils.showToast(R.string.failed_to_restore) })
        }
    }
}
