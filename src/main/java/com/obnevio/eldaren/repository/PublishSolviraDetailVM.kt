/*
 * Drives the detail screen of a published item: it loads the item, records a read, likes or
 * dislikes it, saves it to personal favourites, subscribes to its collection, builds a share link
 * and unpublishes it. Every action launches in viewModelScope, so it stops when the ViewModel is
 * cleared, and several switch into the context from ApiScopeHolder. Results go back through
 * LiveData posts, the like channel or caller callbacks. Where a request needs a room or collection
 * guid, a null one is sent as an empty string.
 */
package com.obnevio.eldaren.repository

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import collector.api.CollectorApi
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.bean.ShareUrlResponse
import com.obnevio.eldaren.http.ApiScopeHolder
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.repository.network.CollectorOperateRepository
import com.obnevio.eldaren.repository.network.PublishSolviraNetRepository
import com.obnevio.eldaren.repository.network.body.CollectionItemShareUrlRequest
import com.obnevio.eldaren.repository.network.body.DealSubscribeCollectionRequest
import com.obnevio.eldaren.repository.network.body.LikeCollectionItemRequest
import com.obnevio.eldaren.repository.network.body.PublishSolvira
import com.obnevio.eldaren.repository.network.body.PublishSolviraCommonRequest
import com.obnevio.eldaren.repository.network.body.UnPublishCollectionItemRequest
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.util.AppUtils.logDebug

class PublishSolviraDetailVM : ViewModel() {
  /**
   * Default Channel is rendezvous (no buffer), so a send in like() waits until a receiver takes
   * the pair of requested like state and status code.
   */
  val likeChannel = Channel<Pair<Boolean, Int?>>()
  /**
   * Holds the success flag and status code of the last favourite request.
   */
  val collectResult: MutableLiveData<Pair<Boolean, Int?>> by lazy {
    MutableLiveData<Pair<Boolean, Int?>>()
  }
  /**
   * The first element is the requested doSubscribe value, not success, so observers must read the
   * code to tell whether the call worked.
   */
  val subscribeResult: MutableLiveData<Pair<Boolean, Int?>> by lazy {
    MutableLiveData<Pair<Boolean, Int?>>()
  }
  /**
   * 0 means no bound phone number; -1 means a failed or throwing request.
   */
  val shareErrorCode: MutableLiveData<Int?> by lazy {
    MutableLiveData<Int?>()
  }
  /**
   * -1 means a successful response without an item; otherwise the server error code, which may be
   * null.
   */
  val fetchErrorCode: MutableLiveData<Int?> by lazy {
    MutableLiveData<Int?>()
  }
  val solviraItem: MutableLiveData<PublishSolvira> by lazy {
    MutableLiveData<PublishSolvira>()
  }
  private val solviraDetailService by lazy { PublishSolviraNetRepository() }
  private val collectionActionService by lazy { CollectorOperateRepository() }

  fun collect(roomGuid: String?, solviraGuid: String) {
    viewModelScope.launch {
      val request =
        PublishSolviraCommonRequest(
          collectionGuid = roomGuid ?: "",
          itemGuid = solviraGuid
        )
      val json = collectionActionService.collectionItemFavorite(request)
      collectResult.postValue(
        Pair(json.isSuccess(), json.status?.code)
      )
      logDebug("${roomGuid} ${solviraGuid}:::保存至个人收藏结果:${json.status?.toString()}")
    }
  }

  fun dealSubscribeCollection(collectionGuid: String?, doSubscribe: Boolean) {
    viewModelScope.launch {
      val request = DealSubscribeCollectionRequest(
        collectionGuid = collectionGuid ?: "", doSubscribe = doSubscribe
      )
      val json = collectionActionService.dealSubscribeCollection(request)
      subscribeResult.postValue(
        Pair(doSubscribe, json.status?.code)
      )
    }
  }

  /**
   * Sharing needs a bound phone number: posts 0 to [shareErrorCode] when it is missing
   * and -1 when a request fails.
   */
  fun executeBeforeShareCollectionItem(
    collectionGuid: String?,
    guid: String,
    share: (ResponseJson<ShareUrlResponse>) -> Unit
  ) {
    viewModelScope.launch {
      // Any throwable from either request ends here and posts -1.
      try {
        val json =
          EldarenApiManager.getService(CollectorApi::class.java).getUserExtendInfo()
        // The share URL is requested only after the user info call succeeds and shows a phone
        // number.
        if (json.isSuccess()) {
          if (json.data?.phoneNumber.isNullOrEmpty()) {
            shareErrorCode.postValue(0)
            // Returning here also skips the log line below.
            return@launch
          }
          val request = CollectionItemShareUrlRequest(
            collectionGuid = collectionGuid,
            itemGuid = guid
          )
          val shareUrlJson = collectionActionService.getCollectionItemShareUrl(request)
          // The share response goes to the callback without its own success check, so the caller
          // must check it.
          share(shareUrlJson)
        } else {
          shareErrorCode.postValue(-1)
        }
        logDebug("${collectionGuid} ${guid}:::分享:${json.status?.toString()}")
      } catch (e: Throwable) {
        shareErrorCode.postValue(-1)
      }
    }
  }

  fun fetchSolviraInfo(roomGuid: String?, solviraGuid: String?) {
    viewModelScope.launch {
      withContext(ApiScopeHolder.getScope()) {
        solviraDetailService.getSolviraItemsInfo(
          roomGuid, solviraGuid
        ).collect { response ->
          if (response.isSuccess && response.responseBody
              ?.isSuccess() == true
          ) {
            // A successful response with a null item still posts -1 to fetchErrorCode.
            response.responseBody?.data?.item?.let {
              solviraItem.postValue(it)
            } ?: fetchErrorCode.postValue(-1)
          } else {
            fetchErrorCode.postValue(response.responseBody?.error?.code)
          }
          logDebug("${roomGuid} ${solviraGuid}:::获取内容:${response.responseBody?.status?.toString()}")
        }
      }
    }
  }

  fun like(
    roomGuid: String?, solviraGuid: String, isLike: Boolean
  ) {
    viewModelScope.launch {
      withContext(ApiScopeHolder.getScope()) {
        // When isLike is false, the dislike endpoint is called.
        val json = if (!isLike) {
          collectionActionService.dislikeCollectionItem(
            LikeCollectionItemRequest(
              collectionGuid = roomGuid ?: "",
              itemGuid = solviraGuid
            )
          )
        } else {
          collectionActionService.likeCollectionItem(
            LikeCollectionItemRequest(
              collectionGuid = roomGuid ?: "",
              itemGuid = solviraGuid
            )
          )
        }
        // This suspends until something receives from likeChannel, so the log below runs only
        // after delivery.
        likeChannel.send(
          Pair(isLike, json.status?.code)
        )
        logDebug("${roomGuid} ${solviraGuid}:::点赞结果:${json.status?.toString()}")
      }
    }
  }

  fun saveRead(roomGuid: String?, solviraGuid: String) {
    viewModelScope.launch {
      withContext(ApiScopeHolder.getScope()) {
        // The read record result is only logged; nothing is posted to observers.
        val json = solviraDetailService.saveRead(roomGuid, solviraGuid)
        logDebug("${roomGuid} ${solviraGuid}:::馆内容查看统计:${json.status?.toString()}")
      }
    }
  }

  fun unPublishCollection(
    collectionGuid: String?, guid: String,
    callBack: (Boolean) -> Unit
  ) {
    viewModelScope.launch {
      val request = UnPublishCollectionItemRequest(
        collectionGuid = collectionGuid,
        itemGuid = guid
      )
      val json = collectionActionService.unpublishCollectionItem(request)
      // Only the success flag reaches the caller; the status code is dropped.
      callBack(json.isSuccess())
    }
  }
}
