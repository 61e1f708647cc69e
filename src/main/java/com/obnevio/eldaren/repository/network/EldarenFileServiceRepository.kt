/*
 * Uploads local files as multipart forms to the account's resource service, downloads resources
 * from it, and builds download links for it. Every call fetches the service from the manager
 * again, so requests go to whichever account is current. Uploads and downloads block on execute(),
 * hence the worker-thread markings. A missing file, an unsuccessful reply or a failed download
 * yields null.
 */
package com.obnevio.eldaren.repository.network

import androidx.annotation.WorkerThread
import app.util.AppUtils
import com.evernote.client.EvernoteService
import com.evernote.ui.helper.ServiceHostProvider
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.bean.EldarenUploadResResponse
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.util.EldarenTracker
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class EldarenFileServiceRepository {

	companion object {
		/**
		 * The manager's service for the current account; the manager drops it when the account
		 * changes (clearCache), so uploads follow the account signed in.
		 */
		val fileServiceApi: ResourceApi
			get() = EldarenApiManager.instance.getService(ResourceApi::class.java)

		/**
		 * 上传文件到Collector-File-Service资源服务
		 *
		 * @param path 文件绝对路径
		 * @param mime 文件MIME类型
		 */
		@WorkerThread
		fun uploadFile(path: String, mime: String, isThumbnail: Boolean): EldarenUploadResResponse.Result? {
			val file = File(path)
			if (!file.exists()) {
				AppUtils.logInfo("【EldarenFileServiceRepository】$path 文件不存在")
				return null
			}

			var result: EldarenUploadResResponse.Result? = null
			val bodyBuilder = MultipartBody.Builder()
			bodyBuilder.setType(MultipartBody.FORM)
			// generateThumbnail is sent as the text "true" or "false"; the file part carries the
			// file's own name and the caller's MIME type.
			bodyBuilder.addFormDataPart("generateThumbnail", isThumbnail.toString())
			bodyBuilder.addFormDataPart("file", file.name, RequestBody.create(MediaType.parse(mime), file))
			val requestBody = bodyBuilder.build()
			// Nothing catches here, so an I/O failure from execute() reaches the caller; a null
			// body falls through to a null result.
			val response = fileServiceApi.uploadResource(requestBody).execute().body()

			AppUtils.logInfo("【EldarenFileServiceRepository】结果：$response")
			// Any other failure code returns null without tracking.
			if (response != null && response.isSuccess()) {
				result = response.result
			} else if (response != null && response.isFileSizeLimitCode()) {
				// 文件过大
				EldarenTracker.trackPaywallUpsell("filesize")
			}
			return result
		}

		@WorkerThread
		fun downloadResource(url: String): ByteArray? {
			return runCatching {
				val response = fileServiceApi.fetchResource(url).execute()
				// Any status other than 200, including other 2xx codes, yields null.
				if (response.code() == 200) {
					response.body()?.bytes()
				} else {
					null
				}
			}.onFailure {
				// Errors from the call or from reading the body are logged, then getOrNull turns
				// them into null.
				AppUtils.logError("请求图片资源失败", it)
			}.getOrNull()
		}

		/**
		 * 构建Kollector File Service下载链接
		 */
		@JvmStatic
		fun buildDownloadUrl(hash: String, version: Long): String {
			// For example, hash "abc" with version 3 gives "…/download?hash=abc-3"; a version of 0
			// or less leaves off the suffix.
			return "${getBaseUrl()}?hash=$hash${if (version > 0) "-$version" else ""}"
		}

		fun getBaseUrl(): String {
			// A synced account's own service URL is used first; before sync, the bootstrap host is
			// used.
			val url = if (ServiceLocator.accountManager().account.isReadyToSync()) {
				ServiceLocator.accountManager().account.info().serviceUrl
			} else {
				// The bootstrap-selected service, built as WechatLoginHelper.getBaseUrl builds it.
				EvernoteService.getUrlPrefix() + ServiceHostProvider.getInstance().getHost()
			}
			// A null or empty URL falls back to a fixed host, so the result always ends in the
			// download path.
			return "${if (url.isNullOrEmpty()) "https://app.example" else url}/third/collector-res/v1/download"
		}
	}

}
