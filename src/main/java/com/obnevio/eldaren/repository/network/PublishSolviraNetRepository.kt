package com.obnevio.eldaren.repository.network

import com.davemorrissey.labs.subscaleview.EldarenUtil
import com.evernote.cache.bean.CachedResponse
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.http.safeCallApi
import com.obnevio.eldaren.repository.network.body.PublishSolviraCommonRequest
import com.obnevio.eldaren.repository.network.body.PublishSolviraResponse
import kotlinx.coroutines.flow.Flow

class PublishSolviraNetRepository : EldarenUtil() {

	/**
	 * Created on the first call and reused for both requests.
	 */
	private val solviraApiLazy = lazy { EldarenApiManager.instance.getService(PublishSolviraApi::class.java) }

	fun getSolviraItemsInfo(roomGuid: String?, solviraGuid: String?)
			: Flow<CachedResponse<ResponseJson<PublishSolviraResponse>>> {
		// Both methods send the same body built from the room and solvira guids. This one
		// leaves needCache at its default of true.
		return solviraApiLazy.value.getCollectionItemsInfo(PublishSolviraCommonRequest(roomGuid, solviraGuid))
	}

	/**
	 * The return type is whatever safeCallApi yields for the wrapped call.
	 */
	suspend fun saveRead(roomGuid: String?, solviraGuid: String?) =
			safeCallApi { solviraApiLazy.value.saveItemReading(PublishSolviraCommonRequest(roomGuid, solviraGuid)) }
}
