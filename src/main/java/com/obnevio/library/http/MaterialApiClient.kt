/*
 * Sends library materials to the remote library service and applies the service's replies to the
 * local store. Each upload, update or delete entry point builds a JSON metadata object whose
 * status is CREATE, UPDATE or DELETE. It URL-encodes that object and sends it with a multipart
 * form through the service from LibraryServiceProvider, choosing the business or individual
 * account type on every call. Private Retrofit callbacks parse the ServiceDataBean reply, store
 * the used quota, copy server fields into the same Material instance and save it through
 * MaterialRepository. For outcomes that change the record, the caller is told only after that save
 * emits. Downloads stream through an RxJava observer into a file, keeping a resumable byte offset
 * in package preferences, and every download subscription is held in one shared
 * CompositeDisposable.
 */
package com.obnevio.library.http

import codes.ActionCodes
import material.cache.MaterialRepository
import com.evernote.Evernote
import com.evernote.PreferenceHelper
import com.evernote.util.ServiceLocator
import com.evernote.util.StringUtils
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.obnevio.everscan.bean.translateComplete
import com.obnevio.eldaren.R
import com.obnevio.library.DownloadListener
import com.obnevio.library.MaterialCallback
import com.obnevio.library.MaterialOperationCallback
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.Operation
import com.obnevio.library.bean.ServiceDataBean
import com.obnevio.library.bean.TranslateContent
import connectivity.UserAgentProvider
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.disposables.Disposable
import logging.Logger2 as Logger
import mime.MimeUtils
import library.LibraryAccountType as AccountType
import model.ImportResult
import model.MaterialDataType
import sync.SyncState
import io.reactivex.Observer
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.rx.RxSchedulers
import text2.LayoutUtils
import app.util.AppUtils
import app.util.ConvertUtils
import java.io.BufferedInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.URLEncoder

object MaterialApiClient {

	/**
	 * Holds the subscription of every download started by downloadMaterial;
	 * DownloadObserver.onSubscribe adds to it. Because this object has a single instance,
	 * clearDownload cancels all running downloads together, not those of one material.
	 */
	private var compositeDisposable = io.reactivex.disposables.CompositeDisposable()

	//上传素材
	fun uploadMaterial(material: Material?, isOperationContent: Boolean, isNotMainHttp: Boolean, materialOperationCallback: MaterialOperationCallback?) {
		// Sends an UPDATE of a material's metadata and form fields, with no file part, so only the
		// server-side record changes. The reply is handled by UpdateCallback, which receives and
		// mutates this same material.
		val logger = Logger
		// A null material returns at once, and the callback is never called.
		if (material == null) {
			return
		}
		try {
			// The empty-string fallback lets the request be built even when the account has no
			// service user id; every entry point here uses the same pattern.
			val userId = ServiceLocator.accountManager().account.info().serviceUserId ?: ""
			// Normalizes mime from the extension before it is written into the metadata, so the
			// value sent and the value kept locally match.
			material.mime = MimeUtils.getMimeType(material.extension, material.mime)
			val metaData = JsonObject()
			metaData.addProperty("materialId", material.materialId)
			metaData.addProperty("name", material.name)
			metaData.addProperty("resourceHash", material.resourceHash)
			metaData.addProperty("resourceSize", material.resourceSize)
			metaData.addProperty("audioLength", material.audioLength)
			metaData.addProperty("mime", material.mime)
			metaData.addProperty("extension", material.extension)
			metaData.addProperty("createTime", material.createTime)
			metaData.addProperty("updateTime", material.updateTime)
			metaData.addProperty("clientUpdateTime", material.clientUpdateTime)
			// The status tells the server which operation this metadata describes: UPDATE here,
			// DELETE in deleteMaterial and CREATE in uploadFullData.
			metaData.addProperty("status", Operation.UPDATE.id)

			val responseJson = JsonObject()
			responseJson.add("metadata", metaData)
			// The whole object, shaped as {"metadata":{...}}, is URL-encoded as UTF-8 because it
			// travels as a request parameter beside the multipart body, not inside it.
			val json = URLEncoder.encode(responseJson.toString(), "UTF-8")

			// A null or empty path skips the existence check entirely. A non-empty path to a
			// missing file fails with FileNotFoundException before any request is built.
			val filePath = if (material.localFilePath == null) "" else material.localFilePath!!
			if (!StringUtils.isEmptyText(filePath)) {
				val file = File(filePath)
				if (!file.exists()) {
					materialOperationCallback?.onFailure(ImportResult.UNKNOWN, FileNotFoundException())
					return
				}
			}
			val builder = MultipartBody.Builder()
			builder.setType(MultipartBody.FORM)
			// Only the shared form fields from addMaterialParams go into this body; unlike
			// uploadFullData, no file part is added.
			addMaterialParams(builder, material)
			val body = builder.build()
			// enqueue returns at once. The outcome arrives later in UpdateCallback, and any
			// exception thrown while building or enqueuing is reported as UNKNOWN by the catch
			// below.
			LibraryServiceProvider.getService().uploadFileSync(
					userId, if (ServiceLocator.accountManager().account.info().isBusinessAccount()) { AccountType.BUSINESS.id }
			else { AccountType.INDIVIDUAL.id },
					UserAgentProvider.getUserAgent(), 1, json, body).enqueue(
					UpdateCallback(isNotMainHttp, materialOperationCallback, material, isOperationContent))
		} catch (e: Exception) {
			if (logger.isLoggable(4, null)) {
				logger.log(4, null, null, "upload exception = $e")
			}
			e.printStackTrace()
			materialOperationCallback?.onFailure(ImportResult.UNKNOWN, e)
		}
	}

	//素材删除
	fun deleteMaterial(material: Material, materialCallback: MaterialCallback?) {
		// Builds the same metadata as an update but with status DELETE. This method has no try
		// block, so an exception while building the request reaches the caller instead of
		// materialCallback.
		val userId = ServiceLocator.accountManager().account.info().serviceUserId ?: ""
		val metaData = JsonObject()
		metaData.addProperty("materialId", material.materialId)
		metaData.addProperty("name", material.name)
		metaData.addProperty("resourceHash", material.resourceHash)
		metaData.addProperty("resourceSize", material.resourceSize)
		metaData.addProperty("audioLength", material.audioLength)
		metaData.addProperty("mime", material.mime)
		metaData.addProperty("extension", material.extension)
		metaData.addProperty("createTime", material.createTime)
		metaData.addProperty("updateTime", material.updateTime)
		metaData.addProperty("clientUpdateTime", material.clientUpdateTime)
		metaData.addProperty("status", Operation.DELETE.id)

		val responseJson = JsonObject()
		responseJson.add("metadata", metaData)
		val json = URLEncoder.encode(responseJson.toString(), "UTF-8")
		val libraryService = LibraryServiceProvider.getService()
		val builder = MultipartBody.Builder()
		builder.setType(MultipartBody.FORM)
		addMaterialParams(builder, material)
		// realDeleted is sent only on deletes; apart from it, the body carries the same form
		// fields as an update.
		builder.addFormDataPart("realDeleted", "true")
		val body = builder.build()
		// The request is enqueued, and both server replies and transport failures are resolved in
		// DeleteCallback, which may also change the local record.
		libraryService.uploadFileAsync(userId,
				if (ServiceLocator.accountManager().account.info().isBusinessAccount()) { AccountType.BUSINESS.id } else { AccountType.INDIVIDUAL.id },
				UserAgentProvider.getUserAgent(), 1, json, body).enqueue(
				DeleteCallback(materialCallback, material))
	}

	//素材数据上传（全量资料）
	fun uploadFullData(material: Material, isOperationContent: Boolean, isNotMainHttp: Boolean, materialOperationCallback: MaterialOperationCallback?) {
		val logger = Logger
		// Uploads a new material together with its file, and with a video cover when one exists.
		// Checks run in a fixed order: the size limit first, then metadata, then the file's
		// existence, and only then the request.
		try {
			val fileSize = material.resourceSize
			val account = ServiceLocator.accountManager().account.info()
			// For example, a resourceSize of 60 MB against a 50 MB limit marks the record
			// FAILED_SINGLE_LIMIT and saves it. The caller then gets onFailure with
			// EXCEED_SINGLE_FILE_LIMIT after the save emits, and no request is sent.
			if (fileSize > account.getSingleFileSizeLimit() /*单个文件大小超过限制*/) {
				material.syncState = SyncState.FAILED_SINGLE_LIMIT.id
				material.active = ConvertUtils.toBoolean(ActionCodes.fromCode(2))
				material.dirty = ConvertUtils.toBoolean(ActionCodes.fromCode(2))
				if (logger.isLoggable(4, null)) {
					logger.log(4, null, null, "upload update material = $material")
				}
				MaterialRepository.updateMaterial(material).subscribe(object : Consumer<Int?> {
					override fun accept(integer: Int?) {
						if (logger.isLoggable(4, null)) {
							logger.log(4, null, null, "upload material exceed_single_file_limit")
						}
						materialOperationCallback?.onFailure(ImportResult.EXCEED_SINGLE_FILE_LIMIT, null)
					}
				}, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
				return
			}

			val userId = ServiceLocator.accountManager().account.info().serviceUserId ?: ""
			material.mime = MimeUtils.getMimeType(material.extension, material.mime)
			val metaData = JsonObject()
			metaData.addProperty("materialId", material.materialId)
			metaData.addProperty("name", material.name)
			metaData.addProperty("resourceHash", material.resourceHash)
			metaData.addProperty("resourceSize", material.resourceSize)
			metaData.addProperty("audioLength", material.audioLength)
			metaData.addProperty("mime", material.mime)
			metaData.addProperty("extension", material.extension)
			metaData.addProperty("createTime", material.createTime)
			metaData.addProperty("updateTime", material.updateTime)
			metaData.addProperty("clientUpdateTime", material.clientUpdateTime)
			metaData.addProperty("status", Operation.CREATE.id)
			var extension = ""
			// A null extension becomes an empty string so the comparison loop below always has a
			// receiver.
			extension = if (material.extension == null) extension else material.extension!!
			var result = false
			val array = LayoutUtils.videoContainerValues()
			var i = 0
			val length = array.size
			// Compares the extension against each video container name, ignoring case, and stops
			// at the first match. For example, "MP4" would match a container name "mp4".
			while (i < length) {
				if (extension.equals(LayoutUtils.videoContainerName(array[i]), true) /*根据后缀名判断是否为视频*/) {
					result = true
					break
				}
				i++
			}
			// videoOrigin is added only when the extension matched a video container; otherwise
			// the key is absent from the metadata.
			if (result) {
				metaData.addProperty("videoOrigin", 1)
			}

			val responseJson = JsonObject()
			responseJson.add("metadata", metaData)
			if (logger.isLoggable(4, null)) {
				logger.log(4, null, null, "upload metadata=$responseJson")
			}
			val json = URLEncoder.encode(responseJson.toString(), "UTF-8")
			val filePath = material.localFilePath
			val file = File(filePath)
			if (logger.isLoggable(4, null)) {
				logger.log(4, null, null, "upload file_path = " + file.path)
			}
			if (logger.isLoggable(4, null)) {
				logger.log(4, null, null, "upload file_exists = " + file.exists())
			}
			// A missing main file fails with FileNotFoundException before the multipart body is
			// built.
			if (!file.exists()) {
				materialOperationCallback?.onFailure(ImportResult.UNKNOWN, FileNotFoundException())
				return
			}
			val builder = MultipartBody.Builder()
			builder.setType(MultipartBody.FORM)
			addMaterialParams(builder, material)
			// The file part is named "file" and keeps the on-disk file name. Its media type is
			// multipart/form-data, not material.mime.
			builder.addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("multipart/form-data"), file))
			// The cover is sent only when a path is set and that file exists; a missing cover is
			// skipped without error, unlike a missing main file.
			if (material.localCoverImagePath != null) {
				val coverFile = File(material.localCoverImagePath!!)
				if (coverFile.exists()) {
					builder.addFormDataPart("videoCoverImgFile", coverFile.name,
							RequestBody.create(MediaType.parse("multipart/form-data"), coverFile))
				}
			}
			val body = builder.build()
			// The reply is handled by UploadCallback, which writes server results into this same
			// material instance.
			LibraryServiceProvider.getService().uploadFile(userId,
					if (ServiceLocator.accountManager().account.info().isBusinessAccount()) { AccountType.BUSINESS.id } else { AccountType.INDIVIDUAL.id },
					UserAgentProvider.getUserAgent(), 1, json, body).enqueue(UploadCallback(
					material, isNotMainHttp, materialOperationCallback, isOperationContent))
		} catch (e: Exception) {
			if (logger.isLoggable(4, null)) {
				logger.log(4, null, null, "upload exception = $e")
			}
			e.printStackTrace()
			materialOperationCallback?.onFailure(ImportResult.UNKNOWN, e)
		}
	}

	/**
	 * CompositeDisposable.clear disposes every held download subscription but leaves the container
	 * usable, so later downloads can still register. Any exception here is only logged.
	 */
	fun clearDownload() {
		try {
			compositeDisposable.clear()
		} catch (ex: Throwable) {
			val logger = Logger
			if (logger.isLoggable(4, null)) {
				logger.log(4, null, null, "clearDownload exception = $ex")
			}
			ex.printStackTrace()
		}
	}

	//下载素材数据
	fun downloadMaterial(material: Material, index: Int, downloadListener: DownloadListener) {
		// Downloads a material's raw data into the path from AppUtils.getMaterialPath. It resumes
		// from the byte count stored in package preferences under materialId, and reports
		// progress, completion and errors for the given index.
		try {
			val path = AppUtils.getMaterialPath(material)
			val file = File(path)
			var savedRange = 0L /*已下载的字节数*/
			// The saved count is read only when the file exists. Without the file, the download
			// starts at 0 even if a count is still stored.
			if (file.exists() /*文件存在*/) {
				savedRange = PreferenceHelper.getPackagePreferences(Evernote.getAppContext()).getLong(material.materialId!!, 0L)
				if (Logger.isLoggable(4, null)) {
					Logger.log(4, null, null, "download savedRange = $savedRange")
				}
				// When the stored count already equals resourceSize, completion is reported at
				// once and no request is made.
				if (savedRange == material.resourceSize) {
					downloadListener.onCompleted(index)
					return
				}
			}
			// This is the Range header value. For example, savedRange 4096 and resourceSize 10000
			// give "bytes=4096-10000".
			val totalLength = "bytes=$savedRange-${material.resourceSize}"
			if (Logger.isLoggable(4, null)) {
				Logger.log(4, null, null, "download totalLength = $totalLength")
			}
			val userId = ServiceLocator.accountManager().account.info().serviceUserId ?: ""
			val jsonMetadata = JsonObject()
			jsonMetadata.addProperty("materialId", material.materialId)
			// Asks for the RAW_RESOURCE data of this material. This metadata is sent as a plain
			// JSON string, without the URL-encoding that uploads use.
			jsonMetadata.addProperty("materialDataType", MaterialDataType.RAW_RESOURCE.id)

			LibraryServiceProvider.getService().downloadBinaryData(userId,
					if (ServiceLocator.accountManager().account.info().isBusinessAccount()) { AccountType.BUSINESS.id } else { AccountType.INDIVIDUAL.id },
					UserAgentProvider.getUserAgent(), totalLength, 1, jsonMetadata.toString())
					.subscribeOn(RxSchedulers.computationScheduler())
					.observeOn(RxSchedulers.computationScheduler())
					.subscribe(DownloadObserver(material, file, savedRange, index, downloadListener))
		} catch (e: Exception) {
			// Only failures raised while building the request land here. Failures after
			// subscription come through DownloadObserver.onError with the same index.
			val logger = Logger
			if (logger.isLoggable(4, null)) {
				logger.log(4, null, null, "download exception = $e")
			}
			e.printStackTrace()
			downloadListener.onError(index, e)
		}
	}

	/**
	 * Adds the form fields shared by uploads, updates and deletes. Only source is unconditional;
	 * the other fields depend on the material's values.
	 */
	private fun addMaterialParams(builder: MultipartBody.Builder, material: Material) {
		// transferType is sent only when it is 2; any other value is left out of the form.
		if (material.transferType == 2) {
			builder.addFormDataPart("transferType", material.transferType.toString())
		}
		val mark = material.mark
		// The emptiness check matters because Kotlin's reduce throws on an empty collection. For
		// example, a mark of [3, 7] is sent as "3,7", and [5] as "5".
		if (mark != null && !mark.isEmpty()) {
			builder.addFormDataPart("mark", mark.map { it.toString() }.reduce { s1, s2 -> "$s1,$s2" })
		}
		// content is sent only when TranslateContent.verifyContent accepts it and transferType is
		// 2; the !! relies on that check having passed.
		if (TranslateContent.verifyContent(material.content) && material.transferType == 2) {
			builder.addFormDataPart("content", material.content!!)
		}
		builder.addFormDataPart("source", material.source.toString())
	}

	/**
	 * Handles the reply to uploadFullData. isNotMainHttp decides whether a network-error toast is
	 * shown, and isOperationContent decides whether syncTime is taken from the server.
	 */
	private class UploadCallback(private val material: Material,
								 private val isNotMainHttp: Boolean,
								 private val materialOperationCallback: MaterialOperationCallback?,
								 private val isOperationContent: Boolean) : Callback<ResponseBody> {

		/**
		 * A transport failure, meaning no HTTP response at all, is always reported as
		 * UNKNOWN_HOST, whatever the throwable is.
		 */
		override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
			val logger = Logger
			if (logger.isLoggable(4, null)) {
				logger.log(4, null, null, "upload failed throwable = $throwable")
			}
			val importResult = ImportResult.UNKNOWN_HOST
			if (isNotMainHttp) {
				ToastUtils.showLong(R.string.library_network_error_tips)
			}

			// The record is marked FAILED_NET and saved first. NotifyErrorConsumer calls the
			// caller only after the save emits, passing along the original throwable.
			material.syncState = SyncState.FAILED_NET.id
			material.active = ConvertUtils.toBoolean(ActionCodes.fromCode(2))
			material.dirty = ConvertUtils.toBoolean(ActionCodes.fromCode(2))

			if (logger.isLoggable(4, null)) {
				logger.log(4, null, null, "upload update material = $material")
			}
			val updateMaterial = MaterialRepository.updateMaterial(material)
			updateMaterial.subscribe(NotifyErrorConsumer(materialOperationCallback, importResult, throwable), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION,
					Functions.emptyConsumer())
		}

		override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
			val logger = Logger
			if (logger.isLoggable(4, null)) {
				logger.log(4, null, null, "upload response code = ${response.code()}")
			}
			// For a non-2xx status, the throwable's message is the status code, so 413 becomes
			// "413". The outcome is UNKNOWN, and the record gets the same FAILED_NET handling as a
			// transport failure.
			if (!response.isSuccessful) {
				if (logger.isLoggable(4, null)) {
					logger.log(4, null, null, "upload response errorBody = ${response.errorBody()?.string()}")
				}
				if (logger.isLoggable(4, null)) {
					logger.log(4, null, null, "upload response message = ${response.message()}")
				}

				val throwable = Throwable(response.code().toString())
				val importResult = ImportResult.UNKNOWN
				if (isNotMainHttp) {
					ToastUtils.showLong(R.string.library_network_error_tips)
				}

				material.syncState = SyncState.FAILED_NET.id
				material.active = ConvertUtils.toBoolean(ActionCodes.fromCode(2))
				material.dirty = ConvertUtils.toBoolean(ActionCodes.fromCode(2))

				if (logger.isLoggable(4, null)) {
					logger.log(4, null, null, "upload update material = $material")
				}
				val updateMaterial = MaterialRepository.updateMaterial(material)
				updateMaterial.subscribe(NotifyErrorConsumer(materialOperationCallback, importResult, throwable), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION,
						Functions.emptyConsumer())
				return
			}

			val responseBody = response.body()
			// Inside this block, a plain return leaves onResponse entirely, while return@let only
			// leaves the block. Either way, the return after the block makes the failure below
			// apply only when body() is null.
			responseBody?.let {
				try {
					val content = it.string()
					if (logger.isLoggable(4, null)) {
						logger.log(4, null, null, "upload content = $content")
					}
					if (StringUtils.isEmptyText(content)) {
						return
					}

					val serviceData: ServiceDataBean = Gson().fromJson(content, ServiceDataBean::class.java)
					val data = serviceData.serviceData
					data?.let {
						// Every parsed reply that has serviceData stores usedQuota under
						// MATERIAL_USED_QUOTA before its code is checked, including failure codes.
						PreferenceHelper.getPackagePreferences(Evernote.getAppContext()).edit().putString("MATERIAL_USED_QUOTA", it.usedQuota).apply()
						if (logger.isLoggable(4, null)) {
							logger.log(4, null, null, "upload code = ${it.code}, message = ${it.message}")
						}
						// The server code is mapped to an ImportResult, and the when below decides
						// whether the record is rewritten and which callback method is called.
						val importResult = ImportResult.fromCode(it.code)
						when (importResult) {
							ImportResult.SUCCESS, ImportResult.UPDATE_SUCCESS /*上传成功 || 更新成功*/ -> {
								val result = it.metadata
								if (result == null) {
									materialOperationCallback?.onFailure(ImportResult.UNKNOWN,
											IllegalArgumentException("handleUploadResponse result is null"))
									return
								}

								// The server's metadata overwrites the local fields, including
								// materialId, so the local record takes whatever id the server
								// returns.
								material.materialId = result.materialId
								material.name = result.name
								material.resourceHash = result.resourceHash
								material.resourceSize = result.resourceSize
								material.audioLength = result.audioLength
								material.mime = result.mime
								material.extension = result.extension
								material.createTime = result.createTime
								// syncTime comes from the server's updateTime only for content
								// operations. Both updateTime and clientUpdateTime take the
								// server's clientUpdateTime.
								if (isOperationContent) {
									material.syncTime = result.updateTime
								}
								material.updateTime = result.clientUpdateTime
								material.clientUpdateTime = result.clientUpdateTime

								material.syncState = SyncState.SUCCESS.id
								material.active = ConvertUtils.toBoolean(ActionCodes.fromCode(2))
								material.dirty = ConvertUtils.toBoolean(ActionCodes.fromCode(1))
								material.hasDirtyFile = false

								material.content = result.content
								material.transferType = result.transferType
								// translateComplete is called after content and transferType hold
								// the server's values. translateState is set to 2 only when it
								// returns true and is left unchanged otherwise.
								if (translateComplete(material)) {
									material.translateState = 2
								}
								material.mark = result.mark
								if (logger.isLoggable(4, null)) {
									logger.log(4, null, null, "upload update material = $material")
								}
								// The caller gets onSuccess with SUCCESS or UPDATE_SUCCESS only
								// after this save emits.
								val updateMaterial = MaterialRepository.updateMaterial(material)
								updateMaterial.subscribe(NotifyStatusAltConsumer(materialOperationCallback, importResult), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION,
										Functions.emptyConsumer())
								return@let
							}
							// Unlike success, the quota case sets hasDirtyFile to true, and after
							// the save the caller gets onFailure with QUOTA_INSUFFICIENT and no
							// throwable.
							ImportResult.QUOTA_INSUFFICIENT /*配额不足*/ -> {
								material.syncState = SyncState.FAILED_QUOTA.id
								material.active = ConvertUtils.toBoolean(ActionCodes.fromCode(2))
								material.dirty = ConvertUtils.toBoolean(ActionCodes.fromCode(2))
								material.hasDirtyFile = true

								if (logger.isLoggable(4, null)) {
									logger.log(4, null, null, "upload update material = $material")
								}
								val updateMaterial = MaterialRepository.updateMaterial(material)
								updateMaterial.subscribe(NotifyStatusSecondConsumer(materialOperationCallback, importResult), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION,
										Functions.emptyConsumer())
								return@let
							}
							// When the server reports the single-file limit, the caller gets
							// onSuccess and the record is not changed. The local limit check in
							// uploadFullData instead saves FAILED_SINGLE_LIMIT and calls
							// onFailure.
							ImportResult.EXCEED_SINGLE_FILE_LIMIT /*单个文件大小超过限制*/ -> materialOperationCallback?.onSuccess(importResult)
							else -> materialOperationCallback?.onFailure(importResult, Exception("upload material failed"))
						}
					}
				} catch (e: Exception) {
					// Errors while reading the body, parsing it or assigning fields are reported
					// as UNKNOWN with the exception.
					if (logger.isLoggable(4, null)) {
						logger.log(4, null, null, "uploadFullData error = $e")
					}
					e.printStackTrace()
					materialOperationCallback?.onFailure(ImportResult.UNKNOWN, e)
				}
				return
			}
			materialOperationCallback?.onFailure(ImportResult.UNKNOWN, IllegalArgumentException("uploadFullData responseBody is null"))
		}
	}

	/**
	 * Runs after a successful save and reports the server's outcome through onSuccess; the value
	 * the save emitted is only logged.
	 */
	private class NotifyStatusAltConsumer(private val materialOperationCallback: MaterialOperationCallback?,
										  private val result: ImportResult) : Consumer<Any?> {

		override fun accept(any: Any?) {
			val logger = Logger
			if (logger.isLoggable(4, null)) {
				logger.log(4, null, null, "handleUpdateResponse updateMaterial = $any")
			}
			materialOperationCallback?.onSuccess(result)
		}
	}

	/**
	 * Carries the outcome and the original throwable across the save, so the caller gets onFailure
	 * with them once the record is written.
	 */
	private class NotifyErrorConsumer(private val materialOperationCallback: MaterialOperationCallback?,
									  private val importResult: ImportResult,
									  private val throwable: Throwable) : Consumer<Any?> {

		override fun accept(any: Any?) {
			val logger = Logger
			if (logger.isLoggable(4, null)) {
				logger.log(4, null, null, "upload updateMaterial = $any")
			}
			materialOperationCallback?.onFailure(importResult, throwable)
		}
	}

	/**
	 * Reports onFailure with the stored outcome and a null throwable, because the failure is a
	 * server code and not an exception.
	 */
	private class NotifyStatusSecondConsumer(private val materialOperationCallback: MaterialOperationCallback?,
											 private val result: ImportResult) : Consumer<Any?> {

		override fun accept(any: Any?) {
			val logger = Logger
			if (logger.isLoggable(4, null)) {
				logger.log(4, null, null, "handleUploadResponse updateMaterial = $any")
			}
			materialOperationCallback?.onFailure(result, null)
		}
	}

	/**
	 * Handles the reply to uploadMaterial. Unlike UploadCallback, a transport failure here does
	 * not change or save the material; the caller just gets UNKNOWN with the throwable.
	 */
	private class UpdateCallback(private val isNotMainHttp: Boolean,
								 private val materialOperationCallback: MaterialOperationCallback?,
								 private val material: Material,
								 private val isOperationContent: Boolean) : Callback<ResponseBody> {

		override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
			val logger = Logger
			if (logger.isLoggable(4, null)) {
				logger.log(4, null, null, "update onFailure t = $throwable")
			}
			if (isNotMainHttp) {
				ToastUtils.showLong(R.string.library_network_error_tips)
			}
			materialOperationCallback?.onFailure(ImportResult.UNKNOWN,
					throwable)
		}

		override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
			val logger = Logger
			if (logger.isLoggable(4, null)) {
				logger.log(4, null, null, "update response.code = ${response.code()}")
			}
			// The early rejection applies only when isNotMainHttp is true. Otherwise an
			// unsuccessful response continues below, and since Retrofit leaves body() null for
			// non-2xx responses, it ends at the null-body failure at the end.
			if (!response.isSuccessful && isNotMainHttp) {
				if (logger.isLoggable(4, null)) {
					logger.log(4, null, null, "update response errorBody = ${response.errorBody()?.string()}")
				}
				if (logger.isLoggable(4, null)) {
					logger.log(4, null, null, "update response message = ${response.message()}")
				}
				if (isNotMainHttp) {
					ToastUtils.showLong(R.string.library_network_error_tips)
				}
				materialOperationCallback?.onFailure(ImportResult.UNKNOWN, IllegalArgumentException("updateMaterial response not successful."))
				return
			}
			val responseBody = response.body()
			responseBody?.let {
				try {
					val content = it.string()
					if (logger.isLoggable(4, null)) {
						logger.log(4, null, null, "update content = $content")
					}
					if (StringUtils.isEmptyText(content)) {
						return
					}

					val serviceData: ServiceDataBean = Gson().fromJson(content, ServiceDataBean::class.java)
					val data = serviceData.serviceData
					data?.let {
						PreferenceHelper.getPackagePreferences(Evernote.getAppContext()).edit().putString("MATERIAL_USED_QUOTA", it.usedQuota).apply()
						if (logger.isLoggable(4, null)) {
							logger.log(4, null, null, "update code = ${it.code}, message = ${it.message}, isUpdated = ${it.isUpdated}")
						}
						val code = ImportResult.fromCode(it.code)
						when (code) {
							// Only UPDATE_SUCCESS updates the record. A plain SUCCESS code reaches
							// the else branch and is reported through onFailure.
							ImportResult.UPDATE_SUCCESS -> {
								val result = it.metadata
								if (result == null) {
									materialOperationCallback?.onFailure(ImportResult.UNKNOWN,
											IllegalArgumentException("handleUpdateResponse result is null"))
									return
								}

								material.materialId = result.materialId
								material.name = result.name
								material.resourceHash = result.resourceHash
								material.resourceSize = result.resourceSize
								material.audioLength = result.audioLength
								material.mime = result.mime
								material.extension = result.extension
								// mime is derived again after the server values are copied, so the
								// stored value goes through the same normalization as before
								// sending.
								material.mime = MimeUtils.getMimeType(material.extension, material.mime)
								material.createTime = result.createTime

								if (isOperationContent) {
									material.syncTime = result.updateTime
								}
								material.updateTime = result.clientUpdateTime
								material.clientUpdateTime = result.clientUpdateTime

								material.syncState = SyncState.SUCCESS.id
								material.active = ConvertUtils.toBoolean(ActionCodes.fromCode(2))
								material.dirty = ConvertUtils.toBoolean(ActionCodes.fromCode(1))
								material.hasDirtyFile = false

								material.mark = result.mark
								material.content = result.content
								// source is copied here as well, which UploadCallback does not do.
								material.source = result.source
								material.transferType = result.transferType
								if (translateComplete(material)) {
									material.translateState = 2
								}
								if (logger.isLoggable(4, null)) {
									logger.log(4, null, null, "update material = $material")
								}
								val updateMaterial = MaterialRepository.updateMaterial(material)
								updateMaterial.subscribe(NotifyStatusConsumer(materialOperationCallback, code), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION,
										Functions.emptyConsumer())
								return@let
							}
							ImportResult.QUOTA_INSUFFICIENT /*配额不足*/ -> {
								material.syncState = SyncState.FAILED_QUOTA.id
								material.active = ConvertUtils.toBoolean(ActionCodes.fromCode(2))
								material.dirty = ConvertUtils.toBoolean(ActionCodes.fromCode(2))
								material.hasDirtyFile = true

								if (logger.isLoggable(4, null)) {
									logger.log(4, null, null, "update material = $material")
								}
								val updateMaterial = MaterialRepository.updateMaterial(material)
								// In the quota case the caller gets onFailure with
								// QUOTA_INSUFFICIENT through NotifyCompleteConsumer, after the
								// record is saved with hasDirtyFile set to true.
								updateMaterial.subscribe(NotifyCompleteConsumer(materialOperationCallback, code), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION,
										Functions.emptyConsumer())
								return@let
							}
							ImportResult.EXCEED_SINGLE_FILE_LIMIT -> materialOperationCallback?.onSuccess(code)
							else -> materialOperationCallback?.onFailure(code, Exception("update material failed"))
						}
					}
				} catch (e: Exception) {
					if (logger.isLoggable(4, null)) {
						logger.log(4, null, null, "updateMaterial error = $e")
					}
					e.printStackTrace()
					materialOperationCallback?.onFailure(ImportResult.UNKNOWN, e)
				}
				return
			}
			materialOperationCallback?.onFailure(ImportResult.UNKNOWN, IllegalArgumentException("updateMaterial responseBody is null"))
		}

	}

	/**
	 * Despite its name, reports onFailure with the stored code and no throwable. It runs after the
	 * save in UpdateCallback's quota branch.
	 */
	private class NotifyCompleteConsumer(private val materialOperationCallback: MaterialOperationCallback?,
										 private val code: ImportResult) : Consumer<Any?> {

		override fun accept(any: Any?) {
			val logger = Logger
			if (logger.isLoggable(4, null)) {
				logger.log(4, null, null, "update updateMaterial = $any")
			}
			materialOperationCallback?.onFailure(code, null)
		}
	}

	/**
	 * Reports onSuccess with the stored code after UpdateCallback's UPDATE_SUCCESS save emits.
	 */
	private class NotifyStatusConsumer(private val materialOperationCallback: MaterialOperationCallback?,
									   private val code: ImportResult) : Consumer<Any?> {

		override fun accept(any: Any?) {
			val logger = Logger
			if (logger.isLoggable(4, null)) {
				logger.log(4, null, null, "updateMaterial = $any")
			}
			materialOperationCallback?.onSuccess(code)
		}
	}

	/**
	 * Resolves a delete request. Server replies remove the local record or leave it unchanged.
	 * When no reply arrives, the local sync state decides between removing the record and marking
	 * it for a later delete.
	 */
	internal class DeleteCallback(internal val materialCallback: MaterialCallback?,
								 internal val material: Material) : Callback<ResponseBody> {
		/**
		 * On a transport failure, the repository is first asked whether this material was never
		 * synced. That answer, not the failure itself, decides what the caller is told.
		 */
		override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
			val logger = Logger
			if (logger.isLoggable(4, null)) {
				logger.log(4, null, null, "delete onFailure t = $throwable")
			}
			val isUnSynced = MaterialRepository.isUnsynced(material)
			isUnSynced.observeOn(RxSchedulers.computationScheduler()).subscribe(object : Consumer<Any?> {
				override fun accept(o: Any?) {
					// The value emitted by isUnsynced is cast to Boolean and decides which branch
					// below runs.
					val isUnSync = o as Boolean
					if (logger.isLoggable(4, null)) {
						logger.log(4, null, null, "delete isUnSync = $isUnSync")
					}
					if (isUnSync) {
						// 当前的操作未被同步过，则直接delete,这条记录。
						val deleteMaterial = MaterialRepository.deleteMaterial(material)
						deleteMaterial.observeOn(RxSchedulers.computationScheduler()).subscribe(object : Consumer<Any?> {
							override fun accept(o: Any?) {
								if (logger.isLoggable(4, null)) {
									logger.log(4, null, null, "delete deleteMaterial = $o")
								}
								// A never-synced material is deleted locally, and the caller sees
								// DELETE_SUCCESS even though the server was never reached.
								materialCallback?.onSuccess(ImportResult.DELETE_SUCCESS)
							}
						}, object : Consumer<Any?> {
							override fun accept(o: Any?) {
								val throwable = o as Throwable
								if (logger.isLoggable(4, null)) {
									logger.log(4, null, null, "delete deleteMaterial error = $throwable")
								}
								materialCallback?.onError(ImportResult.UNKNOWN, throwable)
							}
						}, Functions.EMPTY_ACTION, Functions.emptyConsumer())
					} else {
						// 当前的操作已被同步，只是操作类型dirty为1，则需删除的这条记录，更新其active=1，dirty=2，更新动作时间updateTime
						material.active = ConvertUtils.toBoolean(ActionCodes.fromCode(1))
						material.dirty = ConvertUtils.toBoolean(ActionCodes.fromCode(2))
						// updateTime is set to the current time, in milliseconds, along with the
						// new active and dirty values before the save. The caller then gets
						// DELETE_DIRTY.
						material.updateTime = System.currentTimeMillis()

						val updateMaterial = MaterialRepository.updateMaterial(material)
						updateMaterial.subscribe(object : Consumer<Any?> {
							override fun accept(o: Any?) {
								if (logger.isLoggable(4, null)) {
									logger.log(4, null, null, "delete updateMaterial = $o")
								}
								materialCallback?.onSuccess(ImportResult.DELETE_DIRTY)
							}
						}, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
					}

				}
			}, object : Consumer<Any?> {
				// If the sync-state lookup itself fails, the caller gets onError with UNKNOWN, and
				// the record is left unchanged.
				override fun accept(o: Any?) {
					val throwable = o as Throwable
					if (materialCallback != null) {
						materialCallback.onError(ImportResult.UNKNOWN, throwable)
					}
					if (logger.isLoggable(4, null)) {
						logger.log(4, null, null, "delete getSyncState error = $throwable")
					}
				}
			}, Functions.EMPTY_ACTION, Functions.emptyConsumer())
		}

		override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
			val logger = Logger
			if (logger.isLoggable(4, null)) {
				logger.log(4, null, null, "delete response.code = ${response.code()}")
			}
			// A non-2xx reply leaves the local record unchanged and reports UNKNOWN through
			// onError.
			if (!response.isSuccessful) {
				if (logger.isLoggable(4, null)) {
					logger.log(4, null, null, "delete response errorBody = ${response.errorBody()?.string()}")
				}
				if (logger.isLoggable(4, null)) {
					logger.log(4, null, null, "delete response message = ${response.message()}")
				}
				materialCallback?.onError(ImportResult.UNKNOWN, IllegalArgumentException("deleteMaterial response not successful"))
				return
			}
			val responseBody = response.body()
			responseBody?.let {
				try {
					val content = it.string()
					if (logger.isLoggable(4, null)) {
						logger.log(4, null, null, "delete content = $content")
					}
					// Unlike the upload callbacks, an empty body here is reported through onError
					// instead of ending silently.
					if (StringUtils.isEmptyText(content)) {
						materialCallback?.onError(ImportResult.UNKNOWN,
								IllegalArgumentException("handleDeleteResponse content is empty."))
						return
					}

					val serviceDataBean: ServiceDataBean = Gson().fromJson(content, ServiceDataBean::class.java)
					val data = serviceDataBean.serviceData
					if (data == null) {
						materialCallback?.onError(ImportResult.UNKNOWN, IllegalArgumentException("handleDeleteResponse serviceData is null"))
						return
					}
					// usedQuota is stored before the code is examined, so it is stored even when
					// the delete failed.
					PreferenceHelper.getPackagePreferences(Evernote.getAppContext()).edit().putString("MATERIAL_USED_QUOTA", data.usedQuota).apply()
					if (logger.isLoggable(4, null)) {
						logger.log(4, null, null, "delete code = ${data.code}, message = ${data.message}")
					}
					val code = ImportResult.fromCode(data.code)
					when (code) {
						// DELETE_SUCCESS and NOT_EXIST both delete the local record and, once that
						// finishes, report the server's code through onSuccess. Their consumer
						// classes differ only in log text.
						ImportResult.DELETE_SUCCESS /*删除素材成功*/ -> {
							val deleteMaterial = MaterialRepository.deleteMaterial(material)
							deleteMaterial.observeOn(RxSchedulers.computationScheduler()).subscribe(DeleteMaterialSuccessConsumer(material, materialCallback, code), DeleteMaterialErrorConsumer(materialCallback), Functions.EMPTY_ACTION, Functions.emptyConsumer())
						}
						ImportResult.NOT_EXIST /*不存在*/ -> {
							val deleteMaterial = MaterialRepository.deleteMaterial(material)
							deleteMaterial.observeOn(RxSchedulers.computationScheduler()).subscribe(DeleteMaterialLogSuccessConsumer(material, materialCallback, code), DeleteMaterialErrorLogConsumer(materialCallback), Functions.EMPTY_ACTION, Functions.emptyConsumer())
						}
						// DELETE_DIRTY is reported as success without touching the local record.
						// Any other code reaches onError with that code.
						ImportResult.DELETE_DIRTY /*删除素材处于dirty恢复中*/ -> materialCallback?.onSuccess(code)
						else -> materialCallback?.onError(code, Exception("delete material failed"))
					}
				} catch (e: Exception) {
					if (logger.isLoggable(4, null)) {
						logger.log(4, null, null, "deleteMaterial failed error = $e")
					}
					e.printStackTrace()
					materialCallback?.onError(ImportResult.UNKNOWN, e)
				}
				return
			}
			materialCallback?.onError(ImportResult.UNKNOWN,
					IllegalArgumentException("deleteMaterial responseBody is null"))
		}
	}

	/**
	 * Writes the single ResponseBody the service emits into file, starting at savedRange. index is
	 * passed back unchanged on every listener call so the caller can tell downloads apart.
	 */
	private class DownloadObserver(private val material: Material,
								   private val file: File,
								   private val savedRange: Long,
								   private val index: Int,
								   private val downloadListener: DownloadListener) : Observer<ResponseBody> {

		override fun onError(throwable: Throwable) {
			val logger = Logger
			if (logger.isLoggable(4, null)) {
				logger.log(4, null, null, "download error = $throwable")
			}
			downloadListener.onError(index, throwable)
		}

		override fun onSubscribe(disposable: Disposable) {
			// Registering in the shared composite is what lets clearDownload cancel this download.
			compositeDisposable.add(disposable)
		}

		/**
		 * Completion is reported from onNext after the bytes are synced, so the stream's own
		 * completion adds nothing.
		 */
		override fun onComplete() {}

		override fun onNext(responseBody: ResponseBody) {
			val materialId = material.materialId
			var input: InputStream? = null
			var bis: BufferedInputStream? = null
			var raf: RandomAccessFile? = null
			var previousProgress = 0
			// savedRange is read-only, so this local copy is the running offset that advances with
			// each chunk written.
			var alreadySavedRange = savedRange
			try {
				val buffer = ByteArray(1024 * 8)
				val contentLength = responseBody.contentLength()
				input = responseBody.byteStream()
				bis = BufferedInputStream(input, 1024 * 8)
				// In "rwd" mode, each update to the file's content is written to storage
				// synchronously. That keeps the file in step with the offset saved to preferences
				// after every chunk.
				raf = RandomAccessFile(file, "rwd")
				// The length is set only on a fresh start. A resumed run keeps the existing
				// length, for example 10000 bytes set by the first run's contentLength.
				if (alreadySavedRange == 0L) {
					raf.setLength(contentLength) /*设置保存下载文件的大小*/
				}
				// Seeking to the resume offset keeps the bytes already written before it and
				// overwrites from there on.
				raf.seek(alreadySavedRange) /*开始写入某个位置的数据*/
				var length = 0
				// apply stores the count from each read into length, and a read of -1 ends the
				// loop at end of stream.
				while ((bis.read(buffer).apply { length = this }) != -1) {
					raf.write(buffer, 0, length) /*文件写入*/
					alreadySavedRange += length
					val pre = PreferenceHelper.getPackagePreferences(Evernote.getAppContext()).edit()
					// The offset is saved after every chunk. For example, resuming at 4096 and
					// reading two full 8192-byte chunks stores 12288 and then 20480, so an
					// interrupted run can continue from the last chunk written.
					pre.putLong(materialId!!, alreadySavedRange).apply()
					// Progress is measured against the file's length. For example, 2500 of 10000
					// bytes gives 25.
					val percent = (100 * alreadySavedRange / raf.length()).toInt()
					// A report is sent only when progress is above 0 and has grown by at least 5
					// since the last report. For example, readings of 3, 5, 9 and 10 report only 5
					// and 10.
					if (percent > 0 && percent - previousProgress > 4) {
						downloadListener.onProgress(index, percent)
						previousProgress = percent
					}
				}
				// The file descriptor is synced before onCompleted, then the saved offset for this
				// material is removed.
				raf.fd.sync()
				downloadListener.onCompleted(index)
				PreferenceHelper.getPackagePreferences(
						Evernote.getAppContext()).edit().remove(materialId!!).apply()
			} catch (e: Exception) {
				val logger = Logger
				if (logger.isLoggable(4, null)) {
					logger.log(4, null, null, "writeToFile exception = $e")
				}
				downloadListener.onError(index, e)
			} finally {
				// Closing happens in finally so the file and streams are released on both success
				// and failure. A failure while closing is also reported through onError.
				try {
					raf?.close()
					input?.close()
					bis?.close()
				} catch (e: Exception) {
					val logger = Logger
					if (logger.isLoggable(4, null)) {
						logger.log(4, null, null, "download exception = $e")
					}
					e.printStackTrace()
					downloadListener.onError(index, e)
				}
			}
		}

	}

	/**
	 * Reports the server's delete code through onSuccess once the local record has been removed.
	 */
	private class DeleteMaterialSuccessConsumer(private val material: Material,
												private val materialCallback: MaterialCallback?,
												private val code: ImportResult) : Consumer<Any?> {

		override fun accept(any: Any?) {
			if (Logger.isLoggable(4, null)) {
				Logger.log(4, null, null, "delete deleteMaterial success material = $material, result = $code")
			}
			materialCallback?.onSuccess(code)
		}
	}

	/**
	 * Forwards a failed local delete as UNKNOWN through onError; a null value is ignored.
	 */
	private class DeleteMaterialErrorConsumer(private val materialCallback: MaterialCallback?) : Consumer<Any?> {

		override fun accept(any: Any?) {
			val throwable = any as Throwable?
			if (throwable == null) {
				return
			}
			if (Logger.isLoggable(4, null)) {
				Logger.log(4, null, null, "delete deleteMaterial error = $throwable")
			}
			materialCallback?.onError(ImportResult.UNKNOWN, throwable)
		}
	}

	/**
	 * Used for NOT_EXIST. Reports that code through onSuccess once the local record has been
	 * removed.
	 */
	private class DeleteMaterialLogSuccessConsumer(private val material: Material,
												   private val materialCallback: MaterialCallback?,
												   private val code: ImportResult) : Consumer<Any?> {

		override fun accept(any: Any?) {
			if (Logger.isLoggable(4, null)) {
				Logger.log(4, null, null, "delete logic operation material = $material, result = $code")
			}

			materialCallback?.onSuccess(code)
		}
	}

	/**
	 * Forwards a failed local delete after NOT_EXIST as UNKNOWN through onError; a null value is
	 * ignored.
	 */
	private class DeleteMaterialErrorLogConsumer(private val materialCallback: MaterialCallback?) : Consumer<Any?> {

		override fun accept(any: Any?) {
			val throwable = any as Throwable?
			if (throwable == null) {
				return
			}
			if (Logger.isLoggable(4, null)) {
				Logger.log(4, null, null, "delete logic failed error = $throwable")
			}
			materialCallback?.onError(ImportResult.UNKNOWN, throwable)
		}
	}


}
