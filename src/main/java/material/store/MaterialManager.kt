/*
 * Keeps a local SQLite store of purchasable materials and of one list version per material group.
 * It builds the on-disk paths for their asset files, downloads those files, and syncs purchase
 * flags with the server. The `database` field is set by initDatabase and read by every query and
 * write through safe calls, so before it opens, reads yield empty results and writes do nothing.
 * The list and group-info loaders wrap ObservableOnSubscribe classes that run on the io scheduler
 * and deliver on the main thread. Rows are read through cursorToMaterial and written through
 * toContentValues. getPurchasedMaterials fetches the server's purchased list and passes it to
 * markMaterialsPurchased.
 */
package material.store

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.davemorrissey.labs.subscaleview.EldarenUtil
import com.evernote.Evernote
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ServiceLocator
import com.evernote.util.StringUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.eldaren.R
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.LargeImageTheme
import com.obnevio.material.vip.common.bean.LargeImageWaterMark
import com.obnevio.material.vip.common.bean.MaterialGroupData
import com.obnevio.material.vip.common.bean.MaterialListVersion
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.material.vip.common.bean.ProfileBackground
import com.obnevio.material.vip.common.bean.PublishMaterialData
import com.obnevio.utils.GsonUtils
import network.HttpClient
import app.download.FileDownloadCallback
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import logging.Logger2 as Logger
import materialtype.GroupType
import materialtype.MaterialStatus
import org.json.JSONObject
import server.ServerConfig
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStreamReader
import kotlin.io.readText

/**
 * Holds the single shared `database` handle, so every caller in the process reads and writes the
 * same store.
 */
object MaterialManager {

    /** The manager itself, for callers that reach it as an instance. */
    val instance: MaterialManager
        get() = this

    /**
     * Emits every row of material_table whose type column equals the group's numeric type,
     * whatever its status, as MaterialVip<T>. Each item has its entity parsed for that group.
     */
    private class MaterialsByTypeSubscriber<T>(private val materialType: GroupType) :
        ObservableOnSubscribe<ArrayList<MaterialVip<T>>> {

        override fun subscribe(externalIt: ObservableEmitter<ArrayList<MaterialVip<T>>>) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "${TAG}getMaterials materialType:${materialType.getType()}")
            }
            val sql = "select * from material_table where type=?"
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "$TAG getMaterialsByType sql:$sql")
            }
            var cursor: Cursor? = null
            val array = ArrayList<MaterialVip<T>>()
            try {
                // The type is bound as a string argument. When the database has not been opened,
                // the cursor stays null and the list stays empty.
                cursor = database?.rawQuery(sql, arrayOf(materialType.getType().toString()))
                if (cursor == null) {
                    externalIt.onNext(array)
                } else {
                    // A new cursor sits before the first row, so moveToNext visits each row
                    // exactly once. A row that fails to convert, for example because a required
                    // column is missing, jumps to the catch. The rows collected up to that point
                    // are still emitted there.
                    while (cursor.moveToNext()) {
                        array.add(cursorToMaterial(cursor, materialType))
                    }
                }
                externalIt.onNext(array)
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "$TAG getMaterialVersionInfoByType error:${e.message}")
                }
                externalIt.onNext(array)
                externalIt.onError(e)
            } finally {
                // The cursor is closed and the stream completed on every path, including after a
                // failed query.
                cursor?.close()
                externalIt.onComplete()
            }
        }
    }

    /**
     * Like MaterialsByTypeSubscriber, but keeps only rows whose status equals
     * MaterialStatus.PRODUCTION or MaterialStatus.HISTORY. Rows with any other status are left
     * out.
     */
    private class ActiveMaterialsByTypeSubscriber<T>(private val materialType: GroupType) :
        ObservableOnSubscribe<ArrayList<MaterialVip<T>>> {

        override fun subscribe(externalIt: ObservableEmitter<ArrayList<MaterialVip<T>>>) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "${TAG}getMaterials materialType:${materialType.getType()}")
            }
            val sql = "select * from material_table where type=? and (status=? or status=?)"
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "$TAG getMaterialsByType sql:$sql")
            }
            var cursor: Cursor? = null
            val array = ArrayList<MaterialVip<T>>()
            try {
                // Three arguments fill the three placeholders in order: the type, then the two
                // accepted status codes, each as a string.
                cursor = database?.rawQuery(
                    sql,
                    arrayOf(
                        materialType.getType().toString(), MaterialStatus.PRODUCTION.status.toString(),
                        MaterialStatus.HISTORY.status.toString()
                    )
                )
                if (cursor == null) {
                    externalIt.onNext(array)
                } else {
                    while (cursor.moveToNext()) {
                        array.add(cursorToMaterial(cursor, materialType))
                    }
                }
                externalIt.onNext(array)
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "$TAG getMaterialVersionInfoByType error:${e.message}")
                }
                externalIt.onNext(array)
                externalIt.onError(e)
            } finally {
                cursor?.close()
                externalIt.onComplete()
            }
        }
    }

    /**
     * Reads a JSON file from app-private storage, named by EldarenUtil.groupInfoKey for the group,
     * and emits it as one MaterialGroupData. A missing file is logged at WARN and any other
     * failure at ERROR; both reach the subscriber as onError.
     */
    private class MaterialGroupInfoSubscriber(private val context: Context, private val materialType: GroupType) :
        ObservableOnSubscribe<MaterialGroupData> {

        override fun subscribe(externalIterator: ObservableEmitter<MaterialGroupData>) {
            var fis: FileInputStream? = null
            var bw: BufferedReader? = null
            try {
                //读取资源
                fis = context.openFileInput(EldarenUtil.groupInfoKey(materialType))
                bw = BufferedReader(InputStreamReader(fis))
                val content = bw.readText()//读取文件内容
                // A null parse result becomes a NullPointerException here. The generic catch turns
                // it into onError, so subscribers never receive a null item.
                val groupData = GsonUtils.fromJson(content, MaterialGroupData::class.java)!!
                externalIterator.onNext(groupData)
            } catch (e: FileNotFoundException) {
                if (Logger.isLoggable(Log.WARN, null)) {
                    Logger.log(Log.WARN, null, null, "${TAG}material groupInfo file not found!")
                }
                externalIterator.onError(e)
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "${TAG}getMaterialGroupInfo error msg:${e.message}")
                }
                externalIterator.onError(e)
            } finally {
                // Both streams are closed inside their own try, so a failing close is only logged.
                // It cannot skip the onComplete call below.
                try {
                    fis?.close()
                    bw?.close()
                } catch (e: Exception) {
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(Log.ERROR, null, null, "${TAG}close fis ro bw error:${e.message}")
                    }
                }
                externalIterator.onComplete()
            }
        }
    }

    /**
     * The TypeToken subclass keeps the generic Map<Int?, Int?> type available at runtime. Gson
     * needs that to rebuild userLimitMap from its stored JSON.
     */
    private class UserLimitMapType : TypeToken<Map<Int?, Int?>?>()
    private const val TAG = "MaterialManager_"
    /**
     * Null until initDatabase succeeds. Every access uses a safe call, so queries return nothing
     * and writes are skipped while it is null.
     */
    private var database: SQLiteDatabase? = null

    /**
     * Maps a material to columns named after its fields; the "type" column carries materialType.
     * userLimitMap is stored as JSON only when it is non-null, and hasPurchase is never included.
     * With CONFLICT_REPLACE in insertMaterials, SQLite deletes the old row and inserts the new
     * one. Any column left out here therefore takes its default instead of keeping the earlier
     * value.
     */
    private fun toContentValues(mtv: MaterialVip<Any?>): ContentValues {
        return ContentValues().apply {
            put("_id", mtv.id)
            put("title", mtv.title)
            put("type", mtv.materialType)
            put("price", mtv.price)
            put("description", mtv.description)
            put("thumbnailUrl", mtv.thumbnailUrl)
            put("usingLimit", mtv.usingLimit)
            put("content", mtv.content)
            put("materialSource", mtv.materialSource)
            put("version", mtv.version)
            put("productCode", mtv.productCode)
            put("status", mtv.status)
            put("purchaseType", mtv.purchaseType)
            put("serviceLevel", mtv.serviceLevel)
            put("assetFormat", mtv.assetFormat)
            put("publishId", mtv.publishId)
            put("materialCode", mtv.materialCode)
            mtv.userLimitMap?.let { put("userLimitMap", Gson().toJson(it)) }
            put("extra", mtv.extra)
        }
    }

    /**
     * Builds a material from the cursor's current row. Core columns use getColumnIndexOrThrow, so
     * a missing column throws IllegalArgumentException. Null strings for assetFormat, description,
     * thumbnailUrl, version, productCode and materialCode become "", while content and extra keep
     * null. The unchecked cast means the caller must choose a T that matches the group, for
     * example T = CloudFont for GroupType.CLOUD_FONT. A mismatch only fails where the entity is
     * used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> cursorToMaterial(cursor: Cursor, materialType: GroupType): MaterialVip<T> {
        val material = MaterialVip<T>()
        material.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
        material.title = cursor.getString(cursor.getColumnIndexOrThrow("title"))
        material.materialType = cursor.getInt(cursor.getColumnIndexOrThrow("type"))
        material.assetFormat = cursor.getString(cursor.getColumnIndexOrThrow("assetFormat")) ?: ""
        material.price = cursor.getInt(cursor.getColumnIndexOrThrow("price"))
        material.description = cursor.getString(cursor.getColumnIndexOrThrow("description")) ?: ""
        material.thumbnailUrl = cursor.getString(cursor.getColumnIndexOrThrow("thumbnailUrl")) ?: ""
        material.usingLimit = cursor.getInt(cursor.getColumnIndexOrThrow("usingLimit"))
        material.content = cursor.getString(cursor.getColumnIndexOrThrow("content"))
        material.materialSource = cursor.getInt(cursor.getColumnIndexOrThrow("materialSource"))
        material.version = cursor.getString(cursor.getColumnIndexOrThrow("version")) ?: ""
        material.productCode = cursor.getString(cursor.getColumnIndexOrThrow("productCode")) ?: ""
        material.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"))
        material.purchaseType = cursor.getInt(cursor.getColumnIndexOrThrow("purchaseType"))
        material.serviceLevel = cursor.getInt(cursor.getColumnIndexOrThrow("serviceLevel"))
        material.extra = cursor.getString(cursor.getColumnIndexOrThrow("extra"))
        material.publishId = cursor.getInt(cursor.getColumnIndex("publishId"))
        material.materialCode = cursor.getString(cursor.getColumnIndex("materialCode")) ?: ""
        val userLimitMapStr = cursor.getString(cursor.getColumnIndex("userLimitMap"))
        // A null or empty stored string skips parsing and leaves userLimitMap at the bean's
        // default.
        if (!StringUtils.isEmptyText(userLimitMapStr)) {
            val type = UserLimitMapType().getType()
            material.userLimitMap = Gson().fromJson(userLimitMapStr, type)
        }
        // Only a stored 1 counts as purchased; 0, or any other value, reads as false.
        material.hasPurchase = cursor.getInt(cursor.getColumnIndex("hasPurchase")) == 1
        // Only four groups have an entity class. Every other group type gets a null entity, with
        // its JSON left in content.
        val entity =
            when (materialType) {
                GroupType.CLOUD_FONT -> GsonUtils.fromJson(material.content, CloudFont::class.java)
                GroupType.SHARING_WATER_MARK ->
                    GsonUtils.fromJson(material.content, LargeImageWaterMark::class.java)

                GroupType.SHARING_THEMES -> GsonUtils.fromJson(material.content, LargeImageTheme::class.java)
                GroupType.HOME_BACKGROUND -> GsonUtils.fromJson(material.content, ProfileBackground::class.java)
                else -> null
            }
        material.entity = entity as T
        return material
    }

    /**
     * For example, assetFormat "png" gives ".png". A null or blank format gives "", so the file
     * name has no extension.
     */
    private fun <T> getFileExtension(materialVip: MaterialVip<T>): String {
        return if (materialVip.assetFormat.isNullOrBlank()) ""
        else ".${materialVip.assetFormat}"
    }

    /**
     * 获取素材缓存路径
     */
    fun <T> getMaterialFilePath(materialVip: MaterialVip<T>, context: Context): String {
        // Looks for an already downloaded file at Material_VIP/<group name>/<materialCode, or id
        // when materialCode is null><extension>. The external files directory is checked first,
        // then the internal files directory. For code "abc", format "png" and a group named FONT,
        // the name is Material_VIP/FONT/abc.png. Returns "" when neither file exists, so callers
        // can tell whether a download is needed.
        val extension = getFileExtension(materialVip)
        val cacheFile =
            File(
                "${context.getExternalFilesDir(null)?.path}/Material_VIP/${EldarenUtil.groupTypeOf(materialVip.materialType).name}/${materialVip.materialCode
                    ?: materialVip.id}$extension"
            )
        if (cacheFile.exists()) return cacheFile.path
        val oldFile =
            File(
                "${context.filesDir.path}/Material_VIP/${EldarenUtil.groupTypeOf(materialVip.materialType).name}/${materialVip.materialCode
                    ?: materialVip.id}$extension"
            )
        if (oldFile.exists()) return oldFile.path
        return ""
    }

    /**
     * 获取素材的保存路径
     */
    fun <T> getMaterialSavePath(materialVip: MaterialVip<T>, context: Context): String {
        val materialCode = materialVip.materialCode
        val extension = getFileExtension(materialVip)
        var path = ""
        val materialType = EldarenUtil.groupTypeOf(materialVip.materialType)
        try {
            path = "${context.getExternalFilesDir(null)!!.path}/Material_VIP/${materialType.name}"
            val rootFile = File(path)
            // Short-circuit: mkdirs runs only when the directory is not already there. Its Boolean
            // result is discarded, so a false return does not trigger the internal fallback.
            rootFile.isDirectory || rootFile.mkdirs()
        } catch (e1: Exception) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "${TAG}create external material save dir error,error msg:${e1.message}")
            }
            // 外部目录创建失败时将文件存到应用内部存储
            try {
                path = "${context.filesDir.path}/Material_VIP/${materialType.name}"
                val rootFile = File(path)
                if (!rootFile.exists() || !rootFile.isDirectory) {
                    rootFile.mkdirs()
                }
            } catch (e2: Exception) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "${TAG}create internal material save dir error,error msg:${e2.message}")
                }
            }
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "${TAG}save material path:$path")
            }
        }
        // The file name is appended even if directory creation failed, so any write error surfaces
        // in the caller that writes to this path.
        path += "/$materialCode$extension"
        return path
    }

    /**
     * 获取某个类型的素材列表版本
     * @return 素材版本号，如果没有数据，默认返回空字符串
     */
    fun getMaterialListVersion(materialType: GroupType): String {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "$TAG getMaterialVersionInfo")
        }
        val sql = "select * from material_list_version_table where material_type=?"
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "$TAG getMaterialVersionInfoByType sql:$sql")
        }
        var materialListVersion = ""
        database?.rawQuery(sql, arrayOf(materialType.getType().toString()))?.use {
            if (it.moveToFirst()) {
                materialListVersion = it.getString(it.getColumnIndexOrThrow("material_list_version"))
            }
        }
        return materialListVersion
    }

    /**
     * 初始化素材数据库
     */
    fun initDatabase() {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "${TAG}initMaterialDB")
        }
        try {
            database = MaterialDatabase.getInstance(Evernote.getEvernoteApplicationContext(), "material.db").writableDatabase
        } catch (ignore: Throwable) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, ignore, "${TAG}initMaterialDB error:${ignore.message}")
            }
        }
    }

    /**
     * 加载素材组的信息
     * @return 素材组的信息
     */
    fun loadMaterialGroupInfo(materialType: GroupType, context: Context): Observable<MaterialGroupData> {
        // Nothing is read until subscription. The file is read on an io thread and the result is
        // delivered on the main thread.
        return Observable.create<MaterialGroupData>(MaterialGroupInfoSubscriber(context, materialType))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取本地所有素材数据
     */
    fun <T> getMaterialsByType(materialType: GroupType): Observable<ArrayList<MaterialVip<T>>> {
        // Each subscription runs a fresh query on an io thread, so later inserts show up on the
        // next subscribe.
        return Observable.create<ArrayList<MaterialVip<T>>>(MaterialsByTypeSubscriber<T>(materialType))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取本地所有类型为【生产中】和【历史】状态的素材
     */
    fun <T> getActiveMaterialsByType(materialType: GroupType): Observable<ArrayList<MaterialVip<T>>> {
        return Observable.create<ArrayList<MaterialVip<T>>>(ActiveMaterialsByTypeSubscriber<T>(materialType))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 通过素材code，获取本地素材
     */
    fun <T> getMaterialByCode(materialType: GroupType, materialCode: String): MaterialVip<T>? {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "${TAG}getMaterials materialType:${materialType.getType()}")
        }
        val sql = "select * from material_table where type=? and materialCode=?"
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "$TAG getMaterialByCode sql:$sql")
        }
        var cursor: Cursor? = null
        try {
            cursor = database?.rawQuery(sql, arrayOf(materialType.getType().toString(), materialCode))
            if (cursor == null) return null
            if (!cursor.moveToFirst()) return null
            return cursorToMaterial(cursor, materialType)
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "$TAG getMaterialByCode error:${e.message}")
            }
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * 插入新的素材
     */
    fun insertMaterials(materials: ArrayList<MaterialVip<Any?>>, version: MaterialListVersion) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "${TAG}insertMaterials")
        }
        if (materials.size == 0) return
        try {
            database?.beginTransaction()
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "${TAG}insertMaterials size:${materials.size}")
            }
            materials.forEach {
                val values = toContentValues(it)
                // CONFLICT_REPLACE swaps out any existing row that conflicts with the new one
                // instead of failing the whole batch.
                database?.insertWithOnConflict(
                    "material_table",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE
                )
            }
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(
                    Log.INFO,
                    null,
                    null,
                    "${TAG}updateMaterialVersionInfo materialType:${version.type} materialListVersion:${version.version}"
                )
            }
            val values = ContentValues()
            values.put("material_type", version.type)
            values.put("material_list_version", version.version)
            // The version table is upserted the same way, keeping one current version per
            // material_type when that column is the conflicting key.
            database?.insertWithOnConflict(
                "material_list_version_table",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
            )
            database?.setTransactionSuccessful()
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "${TAG}insert material success")
            }
        } catch (ignore: Throwable) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "${TAG}error:${ignore.message}")
            }
        } finally {
            database?.endTransaction()
        }
    }

    /**
     * 下载素材
     */
    fun downloadMaterial(
        context: Context,
        downloadUrl: String,
        downloadCallback: FileDownloadCallback
    ) {
        // Without network, the callback gets failure code 404 with the generic communications
        // message, and no request is sent.
        if (ScreenUtils.isNetworkUnreachable(context)) {
            downloadCallback.onFailure(404, context.getString(R.string.generic_communications_error))
            return
        }
        // GET request with two auth headers taken from the current account; a missing token is
        // sent as an empty header value. The outcome goes to downloadCallback.
        val request =
            HttpClient.getInstance().get().apply {
                addHeader("yxbj-auth-token", ServiceLocator.accountManager().account.info().getYXBJToken() ?: "")
                val account = ServiceLocator.accountManager().account.info()
                addHeader("auth", account.getAuthToken() ?: "")
                url(downloadUrl)
            }
        request.execute(downloadCallback)
    }

    /**
     * 标记素材购买状态
     * @param materials 素材
     * @return 是否标记成功
     */
    fun markMaterialsPurchased(materials: ArrayList<MaterialVip<Any?>>): Boolean {
        materials.forEach {
            val values =
                ContentValues().apply {
                    put("hasPurchase", 1)
                }
            try {
                database?.updateWithOnConflict(
                    "material_table",
                    values,
                    "_id = ?",
                    arrayOf("${it.id}"),
                    SQLiteDatabase.CONFLICT_REPLACE
                )
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "${TAG}insert material success")
                }
            } catch (ignore: Throwable) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "${TAG}error:${ignore.message}")
                }
                return false
            }
        }
        return true
    }

    /**
     * 重置购买状态
     */
    fun resetPurchasedStatus() {
        try {
            val value =
                ContentValues().apply {
                    put("hasPurchase", 0)
                }
            database?.updateWithOnConflict(
                "material_table",
                value,
                "hasPurchase = ?",
                arrayOf("1"),
                SQLiteDatabase.CONFLICT_REPLACE
            )
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "${TAG}resetMaterialsPurchasedStatus success!")
            }
        } catch (ignore: Throwable) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(
                    Log.ERROR,
                    null,
                    null,
                    "${TAG}resetMaterialsPurchasedStatus fail! error msg:${ignore.message}"
                )
            }
        }
    }

    /**
     * 获取素材购买状态
     */
    fun getPurchasedMaterials(): Observable<List<MaterialVip<Any?>>> {
        // The network call runs on an io thread and the result is delivered on the main thread.
        // Each subscription makes a new request.
        return Observable.create<List<MaterialVip<Any?>>>(PurchasedMaterialsSubscriber)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Posts a JSON body with client set to 3 to the purchased-material endpoint, blocking on the
     * io thread for the response. A missing response or body yields an empty list. An empty or
     * null parsed list also yields an empty list. Otherwise the materials are flagged locally, and
     * the server's list is emitted only if that succeeded. Parse or read errors go to onError.
     */
    private object PurchasedMaterialsSubscriber : ObservableOnSubscribe<List<MaterialVip<Any?>>> {
        override fun subscribe(externalIt: ObservableEmitter<List<MaterialVip<Any?>>>) {
            val param = JSONObject()
            param.put("client", 3)
            val request =
                HttpClient.getInstance().post().apply {
                    addHeader("auth", ServiceLocator.accountManager().account.info().getYXBJToken() ?: "")
                    jsonBody(param.toString())
                    url("${ServerConfig.getBaseUrl()}/third/official-material-service/material/getPurchasedMaterial")
                }
            val response = request.execute()
            if (response?.body() != null) {
                try {
                    // The body string is read once here and then reused for both logging and
                    // parsing.
                    val string = response.body()!!.string()
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "${MaterialManager.TAG}get PurchasedMaterial response:$string")
                    }
                    // Gson returns null for empty input, which the null check below covers along
                    // with an empty material list.
                    val publishMaterialData = Gson().fromJson(string, PublishMaterialData::class.java)
                    if (publishMaterialData == null || publishMaterialData.material.isEmpty()) {
                        if (Logger.isLoggable(Log.INFO, null)) {
                            Logger.log(Log.INFO, null, null, "${MaterialManager.TAG}getPurchasedMaterial  is empty!")
                        }
                        externalIt.onNext(emptyList())
                    } else {
                        // Local flags are set before emitting, so subscribers that then query the
                        // database see the purchases. A failed update emits an empty list instead.
                        if (markMaterialsPurchased(publishMaterialData.material)) {
                            if (Logger.isLoggable(Log.INFO, null)) {
                                Logger.log(Log.INFO, null, null, "${MaterialManager.TAG}update PurchasedMaterial success!")
                            }
                            externalIt.onNext(publishMaterialData.material)
                        } else {
                            if (Logger.isLoggable(Log.INFO, null)) {
                                Logger.log(Log.INFO, null, null, "${MaterialManager.TAG}update PurchasedMaterial fail!")
                            }
                            externalIt.onNext(emptyList())
                        }
                    }
                } catch (ignore: Throwable) {
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(
                            Log.ERROR,
                            null,
                            null,
                            "${MaterialManager.TAG}getPurchasedMaterial  error msg is:${ignore.message}!"
                        )
                    }
                    externalIt.onError(ignore)
                }
            } else {
                externalIt.onNext(emptyList())
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "${MaterialManager.TAG}updatePurchasedStatus  error response is null!")
                }
            }
        }
    }
}
