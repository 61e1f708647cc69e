package com.obnevio.library.http

import codes.ActionCodes
import android.text.TextUtils
import com.evernote.util.ServiceLocator
import com.obnevio.library.bean.Material
import app.util.ConvertUtils
import mime.MimeUtils
import logging.Logger2
import material.cache.MaterialDao
import material.cache.MaterialRepository
import sync.SyncState

class MaterialSaver {
  /**
   * Stamps a material as synced: syncTime takes the server updateTime, and updateTime takes
   * clientUpdateTime.
   */
  private fun markSynced(material: Material) {
    material.dirty = ConvertUtils.toBoolean(ActionCodes.of(1))
    material.active = ConvertUtils.toBoolean(ActionCodes.of(2))
    material.syncState = SyncState.SUCCESS.id
    // This must run before the next line, which overwrites updateTime.
    material.syncTime = material.updateTime
    material.updateTime = material.clientUpdateTime
    material.accountId = ServiceLocator.accountManager().account.userId.toString()
    if (Logger2.isLoggable(4, null)) {
      Logger2.log(4, null, null, "updateMaterialState materialId = ${material.materialId}, " +
          "extension = ${material.extension}, mime = ${material.mime}")
    }
    val mime = material.mime
    material.mime = MimeUtils.getMimeType(material.extension, mime)
    if (Logger2.isLoggable(4, null)) {
      Logger2.log(4, null, null, "updateMaterialState mime = ${material.mime}")
    }
    // When the mime lookup changed the mime, dirty is recomputed from ActionCodes.of(2) in place of
    // ActionCodes.of(1).
    if (!TextUtils.equals(material.mime, mime)) {
      material.dirty = ConvertUtils.toBoolean(ActionCodes.of(2))
    }
  }

  /**
   * Both methods change the passed material before querying the repository, then write it: over
   * the stored row when the query finds one (keeping that row's local file columns), else as a new
   * row.
   */
  fun saveMaterial(material: Material): io.reactivex.Observable<Boolean> {
    markSynced(material)
    return MaterialRepository.hasResource(material).flatMap { store(material, it) }
  }

  fun syncMaterial(material: Material): io.reactivex.Observable<Boolean> {
    markSynced(material)
    return MaterialRepository.isDirty(material).flatMap { store(material, it) }
  }

  private fun store(material: Material, stored: Boolean): io.reactivex.Observable<Boolean> =
    MaterialRepository.getMaterial(material.materialId).map { rows ->
      // A refresh keeps what the phone holds: the stored row's file columns stay.
      rows.firstOrNull()?.let {
        material.hasLocalFile = it.hasLocalFile
        material.hasDirtyFile = it.hasDirtyFile
        material.localFilePath = it.localFilePath
        material.localCoverImagePath = it.localCoverImagePath
      }
      val db = ServiceLocator.accountManager().account.getDatabase().writableDatabase
      if (stored && MaterialDao.update(db, material) > 0) true else MaterialDao.insert(db, material) > -1
    }
}
