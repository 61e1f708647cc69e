/*
 * Keeps the shared profile cache filled with names and avatar URLs for user ids. sync splits the
 * ids into batches and loads each batch on a background Rx pipeline, and UserProfileConsumer
 * writes the results into ProfileInfoCache on the main thread. flushPending copies profiles
 * already held in the messaging index into the same cache, and reportError writes an entry
 * directly.
 */
package com.obnevio.supernote.comment.data

import com.evernote.client.AbstractAccount
import com.obnevio.supernote.comment.data.entity.UserProFiles
import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.Observable
import jalsavan.MemberSyncService
import profile.ProfileInfoCache
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import app.rx.RxSchedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class UserProfileRepositoryImpl(private val account: AbstractAccount) : MemberSyncService {
    /**
     * 同步profile信息
     */
    override suspend fun sync(userIds: List<Int>) {
        // Each batch holds at most nine ids, so 20 ids give batches of 9, 9 and 2, each loaded by
        // its own pipeline.
        val groups = userIds.chunked(9)
        // Each subscription's Disposable is dropped and nothing is awaited, so sync returns before
        // any profile arrives; onErrorResumeNext turns failures into an empty stream.
        groups.forEach { ids ->
            RxJavaPlugins.onAssembly(
                ObservableCreate<UserProFiles>(
                    UserProfilesSubscriber(
                        ids
                    )
                )
            )
                .subscribeOn(
                    RxSchedulers.computationScheduler()
                )
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Observable.empty<UserProFiles>())
                .subscribe(
                    UserProfileConsumer,
                    Functions.ON_ERROR_MISSING,
                    Functions.EMPTY_ACTION,
                    Functions.emptyConsumer()
                )
        }
    }

    /**
     * 刷新缓存
     */
    override fun reportError(userId: Int, error: String, message: String) {
        // error and message go into the positions that flushPending and the consumer use for name
        // and avatar.
        ProfileInfoCache.putProfile(userId, error, message)
    }

    override fun flushPending() {
        // A null cache does nothing, and a profile with a null first value is stored with an empty
        // name.
        account.getMessagingIndex().cachedProfiles()?.let {
            val count = it.size()
            for (i in 0 until count) {
                val key = it.keyAt(i)
                val profile = it[key]
                val name = profile.first ?: ""
                ProfileInfoCache.putProfile(key, name, profile.second)
            }
        }
    }

    object UserProfileConsumer : Consumer<UserProFiles> {
        override fun accept(userFiles: UserProFiles) {
            // Users without a nickname are skipped, so no put is made for them and their cache
            // entries are left untouched.
            val pUsers = userFiles.data.filter {
                it.nickname != null
            }
            pUsers.forEach {
                ProfileInfoCache.putProfile(
                    it.userId,
                    it.nickname!!,
                    it.avatarUrl
                )
            }
        }
    }
}
