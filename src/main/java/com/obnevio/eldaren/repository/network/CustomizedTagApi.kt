package com.obnevio.eldaren.repository.network

import com.evernote.android.room.entity.SolviraTag
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.bean.TagPageResponse
import com.obnevio.eldaren.bean.TagResponse
import com.obnevio.eldaren.bean.TopTagResponse
import com.obnevio.eldaren.http.ServiceApi
import retrofit2.http.Body
import retrofit2.http.POST
import java.util.HashMap

/**
 * Every endpoint takes an untyped HashMap body, so key names and value types are not checked at
 * compile time. Callers must handle a failure response.
 */
interface CustomizedTagApi : ServiceApi{

	// 获取增量标签列表
	@POST("/third/customized-tag/v1/getIncrementalTagList")
	suspend fun getIncrementalTagList(@Body param: HashMap<String, Any>): ResponseJson<TagPageResponse>

	// 增加标签
	@POST("/third/customized-tag/v1/addTag")
	suspend fun addTag(@Body param: HashMap<String,Any>): ResponseJson<TagResponse>

	// 删除标签
	@POST("/third/customized-tag/v1/deleteTags")
	suspend fun deleteTags(@Body param: HashMap<String,Any>): ResponseJson<Any>

	// 移除标签
	@POST("/third/customized-tag/v1/removeTags")
	suspend fun removeTags(@Body param: HashMap<String,Any>): ResponseJson<Any>

	// 置顶标签
	@POST("/third/customized-tag/v1/saveStickTags")
	suspend fun saveStickTags(@Body param: HashMap<String,Any>): ResponseJson<TopTagResponse>

	// 更新标签
	@POST("/third/customized-tag/v1/updateTag")
	suspend fun updateTag(@Body param: HashMap<String, Any>): ResponseJson<SolviraTag>

	// 获取置顶标签
	@POST("/third/customized-tag/v1/getStickTagList")
	suspend fun getStickTagList(@Body param: HashMap<String, Any>): ResponseJson<TopTagResponse>
}
