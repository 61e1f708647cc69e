/*
 * Creates, updates and queries Solvira rows in the current account's database through one lazily
 * built repository. Each save method generates a guid and builds the entity with its builder. It
 * then inserts the row and stores either its content or a SolviraRes row that refers back to it by
 * that guid. Saves hand the built entity to a result callback. The update and query methods pass a
 * guid and the new values to the DAO, turning nulls into empty strings or zeros where needed.
 */
package com.obnevio.eldaren.repository.db

import android.net.Uri
import app.collection.db.SolviraDao
import androidx.sqlite.db.SupportSQLiteQuery
import app.util.AppUtils
import com.evernote.Evernote
import com.evernote.android.room.entity.ChannelType
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SolviraAttributes
import com.evernote.android.room.entity.SolviraRes
import com.evernote.android.room.entity.SolviraTagRecord
import com.evernote.android.room.types.KollectionType
import com.evernote.util.FileNameUtils
import com.evernote.util.ServiceLocator
import com.evernote.util.MimeTypes
import com.obnevio.eldaren.editor.ContentBean
import com.obnevio.eldaren.repository.file.SolviraFileRepository
import com.obnevio.eldaren.util.RxUtils
import com.obnevio.eldaren.util.applyImgInfo
import com.obnevio.eldaren.util.deleteSolvira
import converters.SolviraAttributesConverter
import converters.SolviraTagRecordListConverter

/**
 * Inserts go through BaseRepository with the DAO given here, while the column updates below reach
 * the DAO through the companion.
 */
class SolviraRepository(
        val solviraDao: SolviraDao
) : BaseRepository<Solvira>(solviraDao) {
    companion object {
        /**
         * Volatile, so a thread that skips the lock in getRepository still sees a repository fully
         * built by another thread.
         */
        @Volatile
        private var cachedInstance: SolviraRepository? = null

        /**
         * Callers reach the shared repository as instance, getInstance() or getRepository().
         */
        @get:JvmName("instanceValue")
        val instance: SolviraRepository
            get() = getRepository()

        fun getInstance(): SolviraRepository = getRepository()

        /**
         * The same repository, under the name the tag updates use.
         */
        val tagRepository: SolviraRepository
            get() = getRepository()

        /**
         * Double-checked locking: the outer null test skips the lock once the repository is built,
         * and the inner test stops two threads that both saw null from building two repositories.
         * The DAO comes from whichever account is current on the first call, and nothing here ever
         * clears the cache, so later calls keep using that database.
         */
        fun getRepository(): SolviraRepository {
            if (cachedInstance == null) {
                synchronized(this) {
                    if (cachedInstance == null) {
                        val dao = ServiceLocator.accountManager().account
                                .getEldarenDatabase().getSolviraDao()
                        val repository = SolviraRepository(dao)
                        // Logs the database name, read again from the account, for debugging.
                        AppUtils.logDebug(
                                ServiceLocator.accountManager().account
                                        .getEldarenDatabase().openHelper.databaseName.toString())
                        cachedInstance = repository
                    }
                }
            }
            return cachedInstance!!
        }

        /**
         * Every update and query method below goes through this, so they act on the cached
         * repository's DAO even when called on an instance built with a different DAO.
         */
        fun getSolviraDao(): SolviraDao = getRepository().solviraDao
    }

    fun saveFromContent(
            bean: ContentBean,
            extractFromGuid: String?,
            extractFromTitle: String?,
            channelType: ChannelType = ChannelType.ANDROID_IN,
            result: (Solvira) -> Unit
    ) {
        // The work runs inside the observable, and result gets the built solvira when it emits.
        RxUtils.createObservable {
            // The same guid names the database row and the saved content file, which is what ties
            // the two together.
            val solviraGuid = Evernote.generateUuid()
            val cacheSolvira = Solvira.SolviraBuilder().apply {
                setGuid(solviraGuid)
                setType(KollectionType.SHORTHAND)
                setAuthor(null)
                setSource(null)
                // Origin is ANDROID_IN unless the caller passes another channel.
                setOrigin(channelType)
                setMakeExtractsGuid(extractFromGuid)
                setMakeExtractsTitle(extractFromTitle)
            }.build().also {
                // Tags come from the content bean and are set on the entity after build, before
                // the insert.
                it.tags = bean.toSolviraTagRecords()
            }
            //保存至数据库
            insert(cacheSolvira)
            //保存内容
            SolviraFileRepository.saveContent(solviraGuid, bean.content)

            deleteSolvira(cacheSolvira)
            // This is the lambda's last expression, so it is the value the observable emits and
            // result receives.
            cacheSolvira
        }.subscribe { solvira ->
            result(solvira)
        }
    }

    /**
     * 从制定文件保存
     */
    fun saveFromUri(
            uri: Uri,
            originFileName: String,
            fileMime: String,
            result: (solvira: Solvira?) -> Unit
    ) {
        // Generated before the import so that the imported file is stored under the solvira's own
        // guid.
        val solviraGuid = Evernote.generateUuid()
        // A null hash means the import failed: result gets null and nothing is inserted. Otherwise
        // the solvira row is inserted before its SolviraRes, which points to it by guid.
        SolviraFileRepository.importFile(solviraGuid, uri, fileMime) { fileHash, fileName, size, colorsNeeded, imageInfo ->
            if (fileHash == null) result(null) else {
                //新建kollection
                val solvira = Solvira.SolviraBuilder().apply {
                    setGuid(solviraGuid)
                    // Falls back to the name reported by the import: an empty originFileName with
                    // fileName "a.pdf" gives "a.pdf", and a null fileName gives "".
                    setTitle(if (originFileName.isEmpty()) fileName.orEmpty() else originFileName)
                    // This is a substring test on the MIME type: "video/mp4" gives VIDEO,
                    // "audio/mpeg" gives VOICE, and "image/png" or "application/pdf" give FILE.
                    setType(when {
                        fileMime.contains("video") -> KollectionType.VIDEO
                        fileMime.contains("audio") -> KollectionType.VOICE
                        else -> KollectionType.FILE
                    })
                    // The full MIME string is kept as extra info.
                    setExtraInfo(fileMime)
                }.build().also {
                    // Image info from the import is applied only when the import reports that
                    // colors are needed.
                    if (colorsNeeded) {
                        it.applyImgInfo(imageInfo)
                    }
                }
                //插入至数据库
                getRepository().insert(solvira)

                //整理文件信息
                val fileRes = SolviraRes(
                        Evernote.generateUuid(),
                        solviraGuid,
                        fileHash,
                        fileMime,
                        size ?: 0,
                        originFileName,
                        FileNameUtils.getExtension(originFileName) ?: "",
                        null,
                        null,
                        true,
                        true
                )
                //插入资源文件
                SolviraResRepository.getRepository().insert(fileRes)
                //成功执行
                result(solvira)
            }
        }
    }

    /**
     * Saves an image file as an IMAGE solvira whose labels are the given colors. The item also
     * gets the given tags and description. The solvira row is inserted first, then a SolviraRes
     * row that carries the image's hash, size and dimensions.
     */
    fun saveWithPicColors(originFileName: String,
                          filePath: String,
                          picColors: MutableList<String>,
                          tags: ArrayList<SolviraTagRecord>?,
                          desc: String,
                          result: (solvira: Solvira) -> Unit
    ) {
        val solviraGuid = Evernote.generateUuid()
        // result is called only when the loaded info has a hash. Otherwise nothing is inserted and
        // the callback never runs.
        SolviraFileRepository.loadImageInfoAsync(solviraGuid, filePath) { info, _ ->
            if (info?.hash != null) {
                // The MIME type is derived from the file path.
                val mime = MimeTypes.getMimeTypeForFile(filePath)
                //新建kollection
                val solvira = Solvira.SolviraBuilder().apply {
                    setGuid(solviraGuid)
                    setTitle(originFileName)
                    setType(KollectionType.IMAGE)
                    // The caller's color strings are stored as the item's labels.
                    setLabels(picColors)
                    setExtraInfo(mime)
                    setTags(tags)
                    setItemDesc(desc)
                }.build().also {
                    // This copies the loaded image info onto the entity before it is inserted.
                    it.applyImgInfo(info)
                }
                //插入至数据库
                getRepository().insert(solvira)
                //整理文件信息
                val fileRes = SolviraRes(
                        Evernote.generateUuid(),
                        solviraGuid,
                        info.hash ?: "",
                        mime,
                        info.size ?: 0,
                        originFileName,
                        FileNameUtils.getExtension(originFileName) ?: "",
                        info.width,
                        info.height,
                        true,
                        true
                )

                //插入资源文件
                SolviraResRepository.getRepository().insert(fileRes)
                //成功执行
                result(solvira)
            }
        }
    }


    fun deleteSolvira(solviraGuid: String): Boolean {
        return getSolviraDao().countByGuid(solviraGuid) > 0
    }


    /**
     * 更新属性类字段
     */
    fun updateAttributes(solviraGuid: String, attributes: SolviraAttributes) {
        // A null result from the converter is stored as an empty string.
        getSolviraDao().updateAttributes(solviraGuid, SolviraAttributesConverter.fromAttributes(
                attributes) ?: "")
    }

    /**
     * 更新缩略图
     */
    fun updateSolvira(solvira: Solvira) {
        solvira.run {
            // Only the thumbnail columns are written. A null thumbnail is stored as "", and null
            // dimensions or size are stored as 0.
            getSolviraDao().updateThumbnail(guid,
                    thumbnail.orEmpty(),
                    thumbnailWidth ?: 0,
                    thumbnailHeight ?: 0,
                    thumbnailSize ?: 0
            )
        }
    }

    fun rawQuery(query: SupportSQLiteQuery): List<Solvira> = getSolviraDao().rawQuery(query)

    fun loadRecentlyViewed(): List<Solvira> = getSolviraDao().getRecentlyRead()

    /**
     * The spread operator passes the array's elements as the DAO's varargs.
     */
    fun deleteKollections(kollections: Array<Solvira>) = getSolviraDao().deleteEntities(*kollections)

    /**
     * isStar is passed to the DAO as given, with no range check here.
     */
    fun setStarred(solviraGuid: String, isStar: Int) {
        getSolviraDao().updateStar(solviraGuid, isStar)
    }

    /**
     * isArchive is passed to the DAO unchanged.
     */
    fun setArchived(solviraGuid: String, isArchive: Int) {
        getSolviraDao().updateArchive(solviraGuid, isArchive)
    }

    /**
     * Items saved on this device that the server has not taken yet, newest first.
     */
    fun getPublishedKollections(): List<Solvira> = getSolviraDao().getNewCollections()

    /** Local new kollections, whose resources still have to be synced. */
    fun getNeedSyncResourceKollections(): List<Solvira> = getSolviraDao().getNewCollections()

    /**
     * A null guid is passed straight through to the DAO.
     */
    fun get(solviraGuid: String?): Solvira? = getSolviraDao().get(solviraGuid)

    fun updateDirty(solviraGuid: String, isDirty: Int) = getSolviraDao().updateDirty(solviraGuid, isDirty)

    fun updateTitle(solviraGuid: String, title: String) = getSolviraDao().updateTitle(solviraGuid, title)

    fun updateTitleAndDesc(solviraGuid: String, title: String?, desc: String?) =
        getSolviraDao().updateTitleAndDesc(solviraGuid, title, desc)

    fun updateTags(solviraGuid: String, tags: List<SolviraTagRecord>?) {
        // A null or empty list is stored as null, as the converter stores it, so the item counts as untagged.
        getSolviraDao().updateTags(solviraGuid,
                SolviraTagRecordListConverter.fromTagRecords(tags)
        )
    }
}
