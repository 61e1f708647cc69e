/*
 * Supplies the tag network service on demand, fetched from EldarenApiManager's shared instance.
 */
package com.obnevio.eldaren.repository

import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.repository.network.CustomizedTagApi

object SolviraTagApiProvider : () -> CustomizedTagApi {
	override fun invoke(): CustomizedTagApi = EldarenApiManager.instance.getService(CustomizedTagApi::class.java)
}
