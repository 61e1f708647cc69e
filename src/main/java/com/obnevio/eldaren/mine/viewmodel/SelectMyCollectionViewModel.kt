/*
 * Lets the user pick up to twenty items from a paged list and publish them as one request with an
 * optional note. The paging flow loads pages of Solvira through CollectionPagingSource over the
 * repository. selectionListener is what the list calls to check and toggle an item's selection.
 * selectedIds is the shared state: the listener changes it and refreshes the title with the new
 * count, and publishSelected reads it. publishEvent fires after a successful publish and after
 * either of the two handled failure codes.
 */
package com.obnevio.eldaren.mine.viewmodel

import android.content.Intent
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.evernote.Evernote
import com.evernote.android.room.entity.Solvira
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.mine.bean.PublishMyCollectionRequestModel
import com.obnevio.eldaren.mine.repository.SelectMyCollectionRepository
import logging.Logger2
import kotlinx.coroutines.flow.Flow
import broadcast.Broadcaster

class SelectMyCollectionViewModel : BaseUniversalViewModel() {

    companion object {
        /**
         * Also used as the initial load size, so the first load fetches one page of 20 rather than
         * the Paging library's default of three pages.
         */
        private const val ONCE_PAGE_SIZE = 20

        /**
         * Upper bound on selectedIds, passed with the current count into the title format.
         */
        private const val MAX_SELECT_COUNT = 20
    }

    val publishEvent = MutableLiveData<Unit>()

    val title = ObservableField<String>()

    private val repository by lazy { SelectMyCollectionRepository() }

    /**
     * Holds guids; being a set, a guid counts once toward the limit.
     */
    val selectedIds = mutableSetOf<String>()

    var note: String? = null

    init {
        // The plain title stays until the first toggle switches it to the counted format.
        title.set(Evernote.getAppContext().getString(R.string.txt_add_collection))
    }

    private fun updateTitle(count: Int) {
        title.set(Evernote.getAppContext().getString(R.string.format_add_collection, count, MAX_SELECT_COUNT))
    }

    // The pager is built once and shared by every collector
    val pagingFlow: Flow<PagingData<Solvira>> =
        Pager(
            PagingConfig(
                pageSize = ONCE_PAGE_SIZE,
                enablePlaceholders = false,
                initialLoadSize = ONCE_PAGE_SIZE
            )
        ) {
            CollectionPagingSource(repository)
        }.flow.cachedIn(viewModelScope)

    val selectionListener: SolviraPredicate = object : SolviraPredicate {
        // Only reports whether the item's guid is selected; it changes nothing.
        override fun canEdit(solvira: Solvira) = selectedIds.contains(solvira.guid)

        // Toggles the selection; returns true only when the item became selected
        override fun canDelete(collectionItem: Solvira): Boolean {
            if (selectedIds.contains(collectionItem.guid)) {
                if (Logger2.isLoggable(3, null)) {
                    Logger2.log(3, null, null, "addCollection: click selected item, deselect")
                }
                selectedIds.remove(collectionItem.guid)
                updateTitle(selectedIds.size)
                return false
            } else {
                if (Logger2.isLoggable(3, null)) {
                    Logger2.log(3, null, null, "addCollection: click unselect item, try select it")
                }
                // A new pick is rejected once 20 are held, leaving the set and title untouched;
                // deselecting is never blocked.
                if (selectedIds.size >= MAX_SELECT_COUNT) {
                    if (Logger2.isLoggable(3, null)) {
                        Logger2.log(3, null, null, "addCollection: click exceed max select, abort")
                    }
                    return false
                }
                selectedIds.add(collectionItem.guid)
                updateTitle(selectedIds.size)
                return true
            }
        }

    }

    fun publishSelected() {
        if (selectedIds.size == 0) {
            if (Logger2.isLoggable(3, null)) {
                Logger2.log(3, null, null, "addCollection: publishSelectCollection nothing selected, can't publish, abort")
            }
            return
        }
        // Copied before the request so toggles made while it runs don't change what is sent.
        val selectSnapshot = selectedIds.toList()
        performRequest({
            // A null note is sent as an empty string.
            val publishModel = PublishMyCollectionRequestModel(note ?: "", selectSnapshot)
            repository.publishMyCollection(publishModel)
        }, {
            if (Logger2.isLoggable(3, null)) {
                Logger2.log(3, null, null, "addCollection: publishSelectCollection publish success")
            }
            Broadcaster.send(Evernote.getEvernoteApplicationContext(), Intent("event_collection_published"))
            ToastUtils.showLong(R.string.txt_publish_success)
            publishEvent.postValue(null)
        }) {
            // Only these two codes show the failure toast and fire publishEvent; any other failure
            // does nothing in this block.
            if ((it as? ResponseJson<*>)?.status?.code == 6015 ||
                (it as? ResponseJson<*>)?.status?.code == 500
            ) {
                ToastUtils.showLong(R.string.txt_publish_failed)
                publishEvent.postValue(null)
            }
        }
    }
}
