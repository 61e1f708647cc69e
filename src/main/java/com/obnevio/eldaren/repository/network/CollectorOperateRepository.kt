/*
 * Routes each collection operation (config, share links, publishing, likes, favorites,
 * subscriptions) to a network service and returns that service's ResponseJson. The class
 * implements the same CollectionApi interface it forwards to, so callers can use it wherever that
 * interface is expected. Every method runs the matching service call inside safeCallApi and
 * returns whatever that wrapper yields, holding no state beyond the service handle.
 */
package com.obnevio.eldaren.repository.network

import com.davemorrissey.labs.subscaleview.EldarenUtil
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.bean.ShareUrlResponse
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.http.safeCallApi
import com.obnevio.eldaren.mine.bean.PublishConfigInfo
import com.obnevio.eldaren.repository.network.body.CollectionItemShareUrlRequest
import com.obnevio.eldaren.repository.network.body.CollectionShareUrlRequest
import com.obnevio.eldaren.repository.network.body.DealSubscribeCollectionRequest
import com.obnevio.eldaren.repository.network.body.EmptyResponse
import com.obnevio.eldaren.repository.network.body.LikeCollectionItemRequest
import com.obnevio.eldaren.repository.network.body.PublishCollectionItemBatchRequest
import com.obnevio.eldaren.repository.network.body.PublishSolviraCommonRequest
import com.obnevio.eldaren.repository.network.body.PublishSolviraFavoriteResponse
import com.obnevio.eldaren.repository.network.body.UnPublishCollectionItemRequest

class CollectorOperateRepository : CollectionApi, EldarenUtil() {
    /**
     * Built by EldarenApiManager on the first call of any method and then reused by all of them;
     * nothing is fetched before some operation runs.
     */
    private val service: CollectionApi by lazy {
        EldarenApiManager.instance.getService(CollectionApi::class.java)
    }

    override suspend fun getCollectionConfig(
    ): ResponseJson<PublishConfigInfo> {
        return safeCallApi {
            service.getCollectionConfig()
        }
    }

    override suspend fun shareCollection(
        request: CollectionShareUrlRequest
    ): ResponseJson<ShareUrlResponse> {
        return safeCallApi {
            service.shareCollection(request)
        }
    }

    override suspend fun getCollectionItemShareUrl(
        request: CollectionItemShareUrlRequest
    ): ResponseJson<ShareUrlResponse> {
        return safeCallApi {
            service.getCollectionItemShareUrl(request)
        }
    }

    /**
     * Takes the same request type as getCollectionItemShareUrl but calls a different service
     * method, so the two are not interchangeable.
     */
    override suspend fun getItemShareUrl(
        request: CollectionItemShareUrlRequest
    ): ResponseJson<ShareUrlResponse> {
        return safeCallApi {
            service.getItemShareUrl(request)
        }
    }

    override suspend fun unpublishCollectionItem(
        request: UnPublishCollectionItemRequest
    ): ResponseJson<EmptyResponse> {
        return safeCallApi { service.unpublishCollectionItem(request) }
    }

    override suspend fun likeCollectionItem(
        request: LikeCollectionItemRequest
    ): ResponseJson<EmptyResponse> {
        return safeCallApi { service.likeCollectionItem(request) }
    }

    /**
     * Sends the whole batch in one call; this method does not split, check or alter the body.
     */
    override suspend fun publishItemBatch(body :PublishCollectionItemBatchRequest):
        ResponseJson<EmptyResponse> {
        return safeCallApi {
            service.publishItemBatch(body)
        }
    }

    override suspend fun collectionItemFavorite(request :PublishSolviraCommonRequest):
        ResponseJson<PublishSolviraFavoriteResponse> {
        return safeCallApi {
            service.collectionItemFavorite(request)
        }
    }

    /**
     * Reuses LikeCollectionItemRequest, so only the service method called tells a dislike apart
     * from a like.
     */
    override suspend fun dislikeCollectionItem(
        request: LikeCollectionItemRequest
    ): ResponseJson<EmptyResponse> {
        return safeCallApi {
            service.dislikeCollectionItem(request)
        }
    }

    /**
     * The request is forwarded unchanged; this method adds no subscribe or unsubscribe logic of
     * its own.
     */
    override suspend fun dealSubscribeCollection(
        request: DealSubscribeCollectionRequest
    ): ResponseJson<EmptyResponse> {
        return safeCallApi {
            service.dealSubscribeCollection(request)
        }
    }
}
