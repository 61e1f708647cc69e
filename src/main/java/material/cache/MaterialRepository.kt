/*
 * Wraps reads and writes against the library_data table of the current account's database as
 * RxJava Observables. Each public method builds one of the private ObservableOnSubscribe types and
 * passes it through RxJavaPlugins.onAssembly(ObservableCreate(...)), sometimes adding
 * Schedulers.io() or an onErrorReturnItem fallback. Nothing touches the database until a caller
 * subscribes, and the database is looked up through ServiceLocator.accountManager() at that
 * moment, so the account active then decides which data is used. The subscribers catch their own
 * exceptions, log them through Logger2, and emit a fallback value and complete instead of calling
 * onError. Writes run inside beginTransaction/setTransactionSuccessful/endTransaction blocks.
 */
package material.cache

import codes.ActionCodes
import android.text.TextUtils
import android.util.Log
import io.reactivex.schedulers.Schedulers
import app.util.AppUtils
import app.util.ConvertUtils
import com.evernote.util.ServiceLocator
import com.evernote.util.StringUtils
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.MaterialInfoBean
import com.obnevio.library.bean.Operation
import errors.ErrorReporter
import io.reactivex.internal.operators.observable.ObservableCreate
import java.io.File
import logging.Logger2
import model.ImportResult
import sync.SyncState
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.plugins.RxJavaPlugins

/**
 * Reads and writes library materials in the `library_data` table of the current account database.
 */
object MaterialRepository {

    /** The repository itself, for callers that reach it as an instance. */
    val instance: MaterialRepository
        get() = this

    /**
     * Emits the row count that MaterialDao.update reports, or -1 if getting the database or the
     * update throws; both the work and the delivery happen on the io scheduler, so observers must
     * switch threads themselves before touching UI.
     */
    fun updateMaterial(material: Material): Observable<Int> {
        val observable = UpdateMaterialOnSubscribe(material)
        // With no assembly hook installed, RxJavaPlugins.onAssembly returns the ObservableCreate
        // unchanged; with a hook, the hook may wrap it.
        return RxJavaPlugins.onAssembly(ObservableCreate(observable))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
    }

    /**
     * Emits the rows whose guid equals materialId, or an empty list on any failure, so callers
     * cannot tell a missing row from an error; only subscribeOn is applied, so observers also run
     * on the io thread.
     */
    fun getMaterial(materialId: String): Observable<ArrayList<Material>> {
        val observable = MaterialByIdOnSubscribe(materialId)
        return RxJavaPlugins.onAssembly(ObservableCreate(observable))
                .subscribeOn(Schedulers.io())
    }

    /**
     * The argument is bound to the column named by Tables.LibraryDataTable.materialId, and a fresh
     * list is created per call for the subscriber to fill; no scheduler is applied, so the query
     * runs on whatever thread subscribes.
     */
    fun getMaterialInfos(materialFileName: String?): Observable<List<MaterialInfoBean>> {
        val infos = ArrayList<MaterialInfoBean>()
        val observable = MaterialInfosOnSubscribe(materialFileName, infos)
        return RxJavaPlugins.onAssembly(ObservableCreate(observable))
    }

    /**
     * Emits every row with active = 1, or an empty list if the query fails.
     */
    fun getActiveMaterials(): Observable<ArrayList<Material>> {
        val observable = AllMaterialsOnSubscribe
        return RxJavaPlugins.onAssembly(ObservableCreate(observable))
                .subscribeOn(Schedulers.io())
    }

    /**
     * No scheduler is set, so the query runs on the subscribing thread; onErrorReturnItem(false)
     * only covers errors that escape the subscriber's own try block.
     */
    fun isDirty(material: Material?): Observable<Boolean> {
        val observable = DirtyStateOnSubscribe(material)
        return RxJavaPlugins.onAssembly(ObservableCreate(observable))
                .onErrorReturnItem(false)
    }

    /**
     * Emits true only when the first row with the material's guid has a sync_state equal to
     * SyncState.UN_SYNC.id; a missing row or any failure gives false.
     */
    fun isUnsynced(material: Material): Observable<Boolean> {
        val observable = SyncStateOnSubscribe(material)
        return RxJavaPlugins.onAssembly(ObservableCreate(observable))
                .subscribeOn(Schedulers.io())
    }

    /**
     * Emits true when at least one row shares the material's resource_hash; failures inside the
     * subscriber give false, and anything escaping it also gives false through onErrorReturnItem.
     */
    fun hasResource(material: Material?): Observable<Boolean> {
        val observable = ResourceExistsOnSubscribe(material)
        return RxJavaPlugins.onAssembly(ObservableCreate(observable))
                .onErrorReturnItem(false)
    }

    /**
     * Emits one ImportResult: SUCCESS or UNKNOWN after an insert or an update, MATERIAL_EXISTS
     * when an active row with the same name and hash is already stored, UNKNOWN on failure.
     */
    fun saveMaterial(material: Material): Observable<ImportResult> {
        val observable = SaveMaterialOnSubscribe(material)
        return RxJavaPlugins.onAssembly(ObservableCreate(observable))
                .subscribeOn(Schedulers.io())
    }

    /**
     * Emits the rows with dirty = 1, each tagged with the Operation a sync should perform, or an
     * empty list on failure.
     */
    fun getDirtyMaterials(): Observable<List<Material>> {
        val observable = DirtyMaterialsOnSubscribe
        return RxJavaPlugins.onAssembly(ObservableCreate(observable))
                .onErrorReturnItem(ArrayList())
    }

    /**
     * Emits the number of rows removed for the material's guid, 0 when none matched, or -1 on
     * failure.
     */
    fun deleteMaterial(material: Material): Observable<Int> {
        val observable = DeleteMaterialOnSubscribe(material)
        return RxJavaPlugins.onAssembly(ObservableCreate(observable))
                .subscribeOn(Schedulers.io())
    }


    /**
     * Marks the material as having a local file when the file at its material path
     * exists and has the expected resource size.
     */
    @JvmStatic
    fun updateLocalFileState(materialRepository: MaterialRepository, material: Material?) {
        // A null material is ignored entirely, and the method returns nothing; results are written
        // into the material's own fields.
        if (material != null) {
            try {
                val materialPath = AppUtils.getMaterialPath(material)
                if (!TextUtils.isEmpty(materialPath)) {
                    val localFile = File(materialPath)

                    val logger = Logger2.instance
                    // Guarding with isLoggable means the log string, including the file's exists
                    // and length calls, is only built when INFO logging is on.
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(Log.INFO, null, null,
                                "checkLocalFileExist localFile = ${localFile}, exists = ${localFile.exists()}, length = ${localFile.length()}, resourceSize = ${material.resourceSize}")
                    }
                    // The file must be a regular file and its byte length must equal resourceSize
                    // exactly; a 2048-byte file with resourceSize 2048 qualifies, one of 2047
                    // bytes does not.
                    val fileExists = localFile.isFile
                            && localFile.exists()
                            && localFile.length() == material.resourceSize
                    // A mismatch leaves localFilePath and hasLocalFile as they were, so a value
                    // already set to true is not cleared here.
                    if (fileExists) {
                        material.apply {
                            localFilePath = materialPath
                            hasLocalFile = true
                        }
                    }
                }
            } catch (e: Exception) {
                // Exceptions from the path lookup or file checks are logged and swallowed, leaving
                // the material unchanged.
                val logger = Logger2.instance
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, "checkLocalFileExist error")
                }
                logger.log(Log.ERROR, null, e, null)
            }
        }
    }

    /**
     * LocalExistsOnSubscribe emits a path string, but the map ignores it and re-runs
     * updateLocalFileState, which mutates the passed material as a side effect; no scheduler is
     * applied, so the file checks run on the subscribing thread.
     */
    fun hasLocalFile(material: Material?): Observable<Boolean> {
        val observable = LocalExistsOnSubscribe(material)
        return RxJavaPlugins.onAssembly(ObservableCreate(observable))
                .map { _: String ->
                    updateLocalFileState(MaterialRepository, material)
                    // Reads the field updateLocalFileState may have just set; a null material
                    // gives false, and a hasLocalFile already true from earlier still gives true
                    // even when the file check fails.
                    material?.hasLocalFile == true
                }
                .onErrorReturnItem(false)
    }

    private class UpdateMaterialOnSubscribe(
            private val material: Material
    ) : ObservableOnSubscribe<Int> {

        override fun subscribe(it: ObservableEmitter<Int>) {
            // Stays -1 when ServiceLocator, the database or MaterialDao.update throws, which
            // callers can tell apart from a count of 0.
            var affectedRows = -1
            try {
                val writableDatabase = ServiceLocator.accountManager().account.getDatabase().writableDatabase
                writableDatabase.beginTransaction()
                try {
                    affectedRows = MaterialDao.update(writableDatabase, material)
                    // Marked successful only after update returns, so a throwing update is rolled
                    // back when endTransaction runs.
                    writableDatabase.setTransactionSuccessful()
                } finally {
                    // In finally so the database is never left inside an open transaction, whether
                    // the update succeeded or threw.
                    writableDatabase.endTransaction()
                }
            } catch (e: Exception) {
                Logger2.instance.log(Log.ERROR, null, e, null)
            }
            it.onNext(affectedRows)
            it.onComplete()
        }
    }

    private class MaterialInfosOnSubscribe(
            private val materialId: String?,
            private val infos: ArrayList<MaterialInfoBean>
    ) : ObservableOnSubscribe<List<MaterialInfoBean>> {
        override fun subscribe(it: ObservableEmitter<List<MaterialInfoBean>>) {
            try {
                // The id is passed as a bind argument rather than pasted into the SQL text.
                val selection = "${Tables.LibraryDataTable.materialId} = ?"
                val cursor = ServiceLocator.accountManager().account.getDatabase().readableDatabase
                        .rawQuery("SELECT * FROM ${Tables.LibraryDataTable.TABLE_NAME} WHERE $selection", arrayOf(materialId))
                cursor.use {
                    while (it.moveToNext()) {
                        // Each row becomes one MaterialInfoBean with five columns copied over; a
                        // missing column makes getColumnIndexOrThrow throw, which ends the loop
                        // and leaves the rows read so far in infos.
                        MaterialInfoBean().apply {
                            materialNoteContent = cursor.getString(cursor.getColumnIndexOrThrow(Tables.LibraryDataTable.materialInfo))
                            materialAuthor = cursor.getString(cursor.getColumnIndexOrThrow(Tables.LibraryDataTable.materialAuthor))
                            materialSourceUrl = cursor.getString(cursor.getColumnIndexOrThrow(Tables.LibraryDataTable.materialSource))
                            materialCustomUrl = cursor.getString(cursor.getColumnIndexOrThrow(Tables.LibraryDataTable.materialCustomURL))
                            materialCustomAuthor = cursor.getString(cursor.getColumnIndexOrThrow(Tables.LibraryDataTable.materialCustomAuthor))
                        }.apply(infos::add)
                    }
                    cursor.close()
                }
            } catch (e: Exception) {
                Logger2.instance.log(Log.ERROR, null, e, null)
            }
            // Emitted even after an exception, so the list may be empty or hold only part of the
            // rows.
            it.onNext(infos)
            it.onComplete()
        }

    }

    private class MaterialByIdOnSubscribe(
            private val materialId: String
    ) : ObservableOnSubscribe<ArrayList<Material>> {

        override fun subscribe(it: ObservableEmitter<ArrayList<Material>>) {
            try {
                // The material id is matched against the guid column.
                val cursor = ServiceLocator.accountManager().account.getDatabase().readableDatabase
                        .rawQuery("SELECT * FROM library_data WHERE `guid` = ?", arrayOf(materialId))
                // MaterialDao.fromCursor turns every row of the cursor into a Material.
                val materialList = MaterialDao.fromCursor(cursor)
                val logger = Logger2.instance
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, "loadMaterial materialList.size " + materialList.size)
                }
                it.onNext(materialList)
                it.onComplete()
            } catch (e: Exception) {
                val logger = Logger2.instance
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, ErrorReporter.concat("loadMaterial catch ex = ", e))
                }
                // Failures are turned into an empty list plus completion rather than onError, so
                // downstream never sees the exception.
                it.onNext(ArrayList<Material>())
                it.onComplete()
            }
        }
    }

    private object AllMaterialsOnSubscribe : ObservableOnSubscribe<ArrayList<Material>> {
        override fun subscribe(it: ObservableEmitter<ArrayList<Material>>) {
            try {
                // Only rows flagged active = 1 are loaded; inactive rows stay in the table but are
                // left out.
                val sql = "SELECT * FROM library_data  WHERE `active` = 1"
                val cursor = ServiceLocator.accountManager().account.getDatabase().readableDatabase.rawQuery(sql, null)
                it.onNext(MaterialDao.fromCursor(cursor))
                it.onComplete()
            } catch (e: Exception) {
                val logger = Logger2.instance
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, ErrorReporter.concat("loadAllMaterials catch ex = ", e))
                }
                it.onNext(ArrayList())
                it.onComplete()
            }
        }

    }

    private class SyncStateOnSubscribe(
            private val material: Material
    ) : ObservableOnSubscribe<Boolean> {

        override fun subscribe(it: ObservableEmitter<Boolean>) {
            var isUnsynced = false
            try {
                // The safe-call with use means a null cursor skips the check and the cursor is
                // closed after reading.
                ServiceLocator.accountManager().account.getDatabase().readableDatabase
                        .rawQuery("SELECT * FROM library_data WHERE `guid` = ?", arrayOf(material.materialId))?.use { selectCursor ->
                            if (selectCursor.moveToFirst()) {
                                val syncState = selectCursor.getInt(selectCursor.getColumnIndexOrThrow("sync_state"))
                                // Any sync_state other than SyncState.UN_SYNC.id, including other
                                // unsynced-looking values, yields false.
                                isUnsynced = syncState == SyncState.UN_SYNC.id
                            }
                        }
                it.onNext(isUnsynced)
                it.onComplete()
            } catch (e: Exception) {
                val logger = Logger2.instance
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, ErrorReporter.concat("getSyncState catch ex = ", e))
                }
                it.onNext(false)
                it.onComplete()
            }
        }
    }

    private class DirtyStateOnSubscribe(
            private val material: Material?
    ) : ObservableOnSubscribe<Boolean> {

        override fun subscribe(it: ObservableEmitter<Boolean>) {
            // Starts true, so an exception thrown before a cursor is returned emits true.
            var isDirty = true
            try {
                ServiceLocator.accountManager().account.getDatabase().readableDatabase
                        .rawQuery("SELECT * FROM library_data WHERE `guid` = ?", arrayOf(material?.materialId))?.use { selectCursor ->
                            isDirty = false
                            // The query already filters on guid, and the loop checks each row's
                            // guid against the material's again with StringUtils.contentEquals, so
                            // a stored row for material guid "a" gives true and an empty result
                            // gives false.
                            while (selectCursor.moveToNext()) {
                                // 从 cursor 中获取数据
                                val localMaterialId = selectCursor.getString(selectCursor.getColumnIndexOrThrow("guid"))
                                val localFileName = selectCursor.getString(selectCursor.getColumnIndexOrThrow("name"))
                                val localResourceHash = selectCursor.getString(selectCursor.getColumnIndexOrThrow("resource_hash"))
                                val active = selectCursor.getInt(selectCursor.getColumnIndexOrThrow("active")) == 1
                                val logger = Logger2.instance
                                if (logger.isLoggable(Log.INFO, null)) {
                                    logger.log(Log.INFO, null, null, "localMaterialId = $localMaterialId, localFileName = $localFileName, localResourceHash = $localResourceHash, active = $active")
                                }
                                // 判断是否已经存在相同的 material
                                val contentEquals = StringUtils.contentEquals(material?.materialId, localMaterialId)
                                // The first equal guid settles the answer, so the remaining rows
                                // are not read.
                                if (contentEquals) {
                                    isDirty = true
                                    break
                                }
                            }
                        }
            } catch (e: Exception) {
                val logger = Logger2.instance
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, ErrorReporter.concat("isDirty: catch ex = ", e))
                }
            }
            it.onNext(isDirty)
            it.onComplete()
        }

    }

    private class ResourceExistsOnSubscribe(
            private val material: Material?
    ) : ObservableOnSubscribe<Boolean> {

        override fun subscribe(it: ObservableEmitter<Boolean>) {
            // False unless a matching row is found, including when the query throws.
            var hasResource = false
            try {
                val db = ServiceLocator.accountManager().account.getDatabase().readableDatabase
                // A null material binds a null hash into the query.
                val cursor = db.rawQuery("SELECT * FROM library_data WHERE `resource_hash` = ?", arrayOf(material?.resourceHash))
                cursor?.use { selectCursor ->
                    if (selectCursor.moveToFirst()) {
                        // One row is enough; the hash only has to appear somewhere in the table,
                        // under any guid.
                        hasResource = true
                    }
                }
            } catch (e: Exception) {
                val logger = Logger2.instance
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, ErrorReporter.concat("hasResource: catch ex = ", e))
                }
            }
            it.onNext(hasResource)
            it.onComplete()
        }
    }

    private class LocalExistsOnSubscribe(
            private val material: Material?
    ) : ObservableOnSubscribe<String> {

        override fun subscribe(it: ObservableEmitter<String>) {
            // The empty-string default is emitted when the material is null, the path lookup
            // returns null, or it throws.
            var localFilePath = ""
            try {
                if (material != null) {
                    localFilePath = AppUtils.getMaterialPath(material) ?: ""
                }
            } catch (e: Exception) {
                val logger = Logger2.instance
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, ErrorReporter.concat("getLocalFilePath: catch ex = ", e))
                }
            }

            it.onNext(localFilePath)
            it.onComplete()
        }
    }

    private class SaveMaterialOnSubscribe(
            private val material: Material
    ) : ObservableOnSubscribe<ImportResult> {

        override fun subscribe(it: ObservableEmitter<ImportResult>) {
            try {
                // Insert is assumed until a stored row with the same name and hash is found.
                var shouldInsert = true
                var shouldUpdate = false
                var existsMaterialId = ""
                val logger = Logger2.instance
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, "material.name = ${material.name}, material.resourceHash = ${material.resourceHash}")
                }
                // Candidates are narrowed by resource_hash in SQL; the name is compared in the
                // loop below.
                ServiceLocator.accountManager().account.getDatabase().readableDatabase
                        .rawQuery("SELECT * FROM library_data WHERE `resource_hash` = ?", arrayOf(material.resourceHash))?.use { selectCursor ->
                            if (logger.isLoggable(Log.INFO, null)) {
                                logger.log(Log.INFO, null, null, "cursor count = " + selectCursor.count)
                            }
                            while (selectCursor.moveToNext()) {
                                // 从 cursor 中获取数据
                                val localMaterialId = selectCursor.getString(selectCursor.getColumnIndexOrThrow("guid"))
                                val localFileName = selectCursor.getString(selectCursor.getColumnIndexOrThrow("name"))
                                val localResourceHash = selectCursor.getString(selectCursor.getColumnIndexOrThrow("resource_hash"))
                                val active = selectCursor.getInt(selectCursor.getColumnIndexOrThrow("active")) == 1
                                val rowLogger = Logger2.instance
                                if (rowLogger.isLoggable(Log.INFO, null)) {
                                    rowLogger.log(Log.INFO, null, null, "localMaterialId = $localMaterialId, localFileName = $localFileName, localResourceHash = $localResourceHash, active = $active")
                                }
                                // 判断是否已经存在相同的 material
                                val contentEquals = StringUtils.contentEquals(material.name, localFileName) && StringUtils.contentEquals(material.resourceHash, localResourceHash)
                                if (contentEquals) {
                                    shouldInsert = false
                                    // an active match already exists, an inactive one is revived
                                    shouldUpdate = !active
                                    // The matched row's guid is kept so the update path can write
                                    // onto that row.
                                    existsMaterialId = localMaterialId
                                    // The first matching row wins, so later duplicates are never
                                    // considered.
                                    break
                                }
                            }
                        }
                // Runs only for an inactive match: it sets fresh create and update times, copies
                // updateTime into clientUpdateTime, replaces materialId with the matched row's
                // guid, and sets active and dirty from ConvertUtils.toBoolean before updating.
                val onSuccess: () -> Unit = {
                    material.createTime = System.currentTimeMillis()
                    material.updateTime = System.currentTimeMillis()
                    material.clientUpdateTime = material.updateTime
                    material.materialId = existsMaterialId
                    material.active = ConvertUtils.toBoolean(ActionCodes.code(2))
                    material.dirty = ConvertUtils.toBoolean(ActionCodes.code(2))
                    try {
                        val updateRows = run {
                            val writableDatabase = ServiceLocator.accountManager().account.getDatabase().writableDatabase
                            writableDatabase.beginTransaction()
                            try {
                            val rowsAffected = MaterialDao.update(writableDatabase, material)
                            val updateLogger = Logger2.instance
                            if (updateLogger.isLoggable(Log.INFO, null)) {
                                updateLogger.log(Log.INFO, null, null, "updateMaterial rowsAffected = $rowsAffected")
                            }
                            // Any count above -1 counts as success, so an update that changed 0
                            // rows still yields SUCCESS.
                            if (rowsAffected > -1) {
                                ImportResult.SUCCESS
                            } else {
                                ImportResult.UNKNOWN
                            }.apply {
                                // Called inside apply, after the result is chosen, so the
                                // transaction is marked successful for both SUCCESS and UNKNOWN.
                                writableDatabase.setTransactionSuccessful()
                            }
                            } finally {
                                writableDatabase.endTransaction()
                            }
                        }

                        it.onNext(updateRows)
                        it.onComplete()
                    } catch (ex: Exception) {
                        Logger2.instance.log(Log.ERROR, null, ex, null)
                        it.onNext(ImportResult.UNKNOWN)
                        it.onComplete()
                    }
                }
                // Runs when no stored row matched: the material is inserted with its fields as the
                // caller set them, and no timestamps or flags are changed first.
                val onFail: () -> Unit = {
                    val insertRows = run {
                        val accountManager = ServiceLocator.accountManager()
                        val account = accountManager.account
                        val writableDatabase = account.getDatabase().writableDatabase
                        writableDatabase.beginTransaction()
                        try {
                        val insertedRowId = MaterialDao.insert(writableDatabase, material)
                        val insertLogger = Logger2.instance
                        if (insertLogger.isLoggable(Log.INFO, null)) {
                            insertLogger.log(Log.INFO, null, null, "insert materialId = ${material.materialId}, insertedRowId = $insertedRowId")
                        }
                        // A row id of -1 gives UNKNOWN, while the transaction is still marked
                        // successful through apply.
                        if (insertedRowId > -1) {
                            ImportResult.SUCCESS
                        } else {
                            ImportResult.UNKNOWN
                        }.apply {
                            writableDatabase.setTransactionSuccessful()
                        }
                        } finally {
                            writableDatabase.endTransaction()
                        }
                    }

                    it.onNext(insertRows)
                    it.onComplete()
                }

                // Decision table: no match inserts through onFail; an inactive match updates
                // through onSuccess; an active match emits MATERIAL_EXISTS and writes nothing.
                if (shouldInsert) {
                    onFail()
                } else if (shouldUpdate) {
                    onSuccess()
                } else {
                    it.onNext(ImportResult.MATERIAL_EXISTS)
                    it.onComplete()
                }
            } catch (e: Exception) {
                // Catches failures from the query and from the insert path, which has no catch of
                // its own, and emits UNKNOWN.
                val logger = Logger2.instance
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, ErrorReporter.concat("insertMaterial ex = ", e))
                }
                it.onNext(ImportResult.UNKNOWN)
                it.onComplete()
            }
        }
    }

    private object DirtyMaterialsOnSubscribe : ObservableOnSubscribe<List<Material>> {

        override fun subscribe(it: ObservableEmitter<List<Material>>) {
            try {
                // Dirty rows are loaded whether active or not, since inactive rows may need a
                // delete operation.
                val sql = "SELECT * FROM library_data WHERE `dirty` = 1"
                val cursor = ServiceLocator.accountManager().account.getDatabase().readableDatabase.rawQuery(sql, null)
                val materialList = MaterialDao.fromCursor(cursor)
                val logger = Logger2.instance
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, "sync-dirty materialList.size = " + materialList.size)
                }
                // Each material's operation comes from syncTime and active: syncTime 0 and active
                // gives CREATE, syncTime 5 and active gives UPDATE, syncTime 5 and inactive gives
                // DELETE.
                for (material in materialList) {
                    val materialLogger = Logger2.instance
                    if (materialLogger.isLoggable(Log.INFO, null)) {
                        materialLogger.log(Log.INFO, null, null, "sync-dirty material = $material")
                    }
                    when {
                        // A syncTime of zero or less is the not-yet-synced case handled by CREATE.
                        material.syncTime <= 0 && material.active -> {
                            material.operation = Operation.CREATE
                        }
                        material.syncTime > 0 && material.active -> {
                            material.operation = Operation.UPDATE
                        }
                        // A row with syncTime at or below 0 that is also inactive matches no
                        // branch, so its operation keeps whatever fromCursor assigned.
                        material.syncTime > 0 && !material.active -> {
                            material.operation = Operation.DELETE
                        }
                    }

                }
                it.onNext(materialList)
                it.onComplete()
            } catch (e: Exception) {
                val logger = Logger2.instance
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, ErrorReporter.concat("sync-dirty catch ex = ", e))
                }
                // A failure anywhere, including partway through the loop, emits an empty list
                // instead of the rows already tagged.
                it.onNext(ArrayList())
                it.onComplete()
            }
        }
    }

    private class DeleteMaterialOnSubscribe(
            private val material: Material
    ) : ObservableOnSubscribe<Int> {

        override fun subscribe(it: ObservableEmitter<Int>) {
            try {
                val writableDatabase = ServiceLocator.accountManager().account.getDatabase().writableDatabase
                // The statement is compiled before the transaction begins and is closed in the
                // finally block after the transaction ends.
                val statement = writableDatabase.compileStatement("DELETE FROM library_data WHERE `guid` = ?")
                writableDatabase.beginTransaction()
                val returnResp: Int
                try {
                    // A null id binds SQL NULL, and `guid = NULL` is never true in SQL, so zero
                    // rows are deleted.
                    if (material.materialId == null) {
                        statement.bindNull(1)
                    } else {
                        statement.bindString(1, material.materialId)
                    }
                    // executeUpdateDelete returns the number of rows removed, and that count is
                    // what gets emitted.
                    returnResp = statement.executeUpdateDelete()
                    // Bindings are cleared before commit; the statement is closed right after in
                    // finally anyway.
                    statement.clearBindings()
                    writableDatabase.setTransactionSuccessful()
                } finally {
                    writableDatabase.endTransaction()
                    statement.close()
                }
                it.onNext(returnResp)
                it.onComplete()
            } catch (e: Exception) {
                val logger = Logger2.instance
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, ErrorReporter.concat("deleteMaterial catch ex = ", e))
                }
                // -1 marks a failure, distinct from 0, which means the delete ran but no row had
                // that guid.
                it.onNext(-1)
                it.onComplete()
            }
        }
    }
}
