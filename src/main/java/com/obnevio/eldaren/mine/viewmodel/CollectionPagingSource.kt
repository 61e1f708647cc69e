/*
 * Supplies pages of Solvira items to Paging, using a server-issued pageBreak string as the page
 * key. Each load sends loadSize and the key through the repository. A failed or itemless response
 * yields an empty page with no keys, and a thrown exception becomes LoadResult.Error. The
 * previousKey field carries state between loads, making each page's previous key the key of the
 * prior successful load.
 */
package com.obnevio.eldaren.mine.viewmodel

import android.text.TextUtils
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.evernote.android.room.entity.Solvira
import com.obnevio.eldaren.mine.bean.MyCollectionRequestModel
import com.obnevio.eldaren.mine.bean.Paging
import com.obnevio.eldaren.mine.repository.SelectMyCollectionRepository
import logging.Logger2

class CollectionPagingSource(private val repository: SelectMyCollectionRepository) :
    PagingSource<String, Solvira>() {
    // Key of the last page that loaded successfully; used as the previous key of the next page
    private var previousKey: String? = null

    /**
     * A refresh always restarts from the empty key, meaning the first page, whatever the scroll
     * position.
     */
    override fun getRefreshKey(state: PagingState<String, Solvira>): String? = ""

    override suspend fun load(params: LoadParams<String>): LoadResult<String, Solvira> {
        return try {
            // The initial load has a null key, which becomes "" to request the first page.
            val pageBreak: String = params.key ?: ""
            val pager = Paging(params.loadSize, pageBreak)
            val requestModel = MyCollectionRequestModel(pager)
            val response = repository.loadMyCollectionList(requestModel)
            if (!response.isSuccess() ||
                response.data?.items == null
            ) {
                if (Logger2.isLoggable(3, null)) {
                    Logger2.log(
                        3, null, null,
                        "addCollection: CollectionPagingSource load error: pageBreak=$pageBreak, msg=${response.error?.msg}"
                    )
                }
                val data = ArrayList<Solvira>()
                // Null prev and next keys stop further loads in both directions, so a failed
                // response ends the list rather than surfacing an error.
                LoadResult.Page(data, null, null)
            } else {
                val items = response.data?.items
                    ?: throw NullPointerException()
                // This is read before the update below. For example, the first load with key ""
                // gets preKey null, and the next load with key "A" gets preKey "".
                val preKey = previousKey
                // A null or empty pageBreak gives a null nextKey, which marks the end of the list.
                val nextKey = response.data?.page?.pageBreak?.takeUnless {
                    TextUtils.isEmpty(it)
                }
                if (Logger2.isLoggable(3, null)) {
                    Logger2.log(
                        3, null, null,
                        "addCollection: CollectionPagingSource load success: pageBreak=$pageBreak," +
                            " preKey=$preKey, nextKey=$nextKey, page=${response.data?.page}, dataSize=" +
                            "${items.size}"
                    )
                }
                this.previousKey = pageBreak
                LoadResult.Page(
                    items,
                    preKey,
                    nextKey
                )
            }
        } catch (e: Exception) {
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, e, "addCollection: CollectionPagingSource load error exception:$e")
            }
            // Error lets Paging report the failure and retry the same key.
            LoadResult.Error(e)
        }
    }
}
