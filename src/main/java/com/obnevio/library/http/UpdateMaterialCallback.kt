/*
 * Reacts to the server's answer to updating one material from a list. Each listed result in
 * onSuccess, and every call to onFailure, ends with LibrarySyncService.updateNext for the same
 * service and list, so the branches differ only in logging and, on failure, in whether syncing is
 * reset. The material is read only for its id in log messages.
 */
package com.obnevio.library.http

import com.obnevio.library.MaterialOperationCallback
import com.obnevio.library.bean.Material
import logging.Logger2
import model.ImportResult as ResponseType

class UpdateMaterialCallback(private val service: LibrarySyncService,
                             private val materials: List<Material>,
                             private val material: Material) : MaterialOperationCallback {
  override fun onSuccess(responseType: ResponseType) {
    when (responseType) {
      ResponseType.SUCCESS -> {
        LibrarySyncService.updateNext(service, materials)
      }
      ResponseType.EXCEED_UPLOAD_LIMIT -> {
        if (Logger2.isLoggable(4, null)) {
          Logger2.log(4, null, null,
              "[SCAN_PEN] - ${material.materialId} update failed, reason EXCEED_UPLOAD_LIMIT.")
        }
        LibrarySyncService.updateNext(service, materials)
      }
      // _PERMISSION, like SUCCESS, goes on without a log line; the other failure results log the
      // material id first.
      ResponseType._PERMISSION -> {
        LibrarySyncService.updateNext(service, materials)
      }
      ResponseType.EXCEED_SINGLE_FILE_LIMIT -> {
        if (Logger2.isLoggable(4, null)) {
          Logger2.log(4, null, null,
              "[SCAN_PEN] - ${material.materialId} update failed, reason EXCEED_SINGLE_FILE_LIMIT.")
        }
        LibrarySyncService.updateNext(service, materials)
      }
      ResponseType.MATERIAL_EXISTS -> {
        if (Logger2.isLoggable(4, null)) {
          Logger2.log(4, null, null,
              "[SCAN_PEN] - ${material.materialId} update failed, reason MATERIAL_EXISTS.")
        }
        LibrarySyncService.updateNext(service, materials)
      }
      ResponseType.MATERIAL_NOT_EXISTS -> {
        if (Logger2.isLoggable(4, null)) {
          Logger2.log(4, null, null,
              "[SCAN_PEN] - ${material.materialId} update failed, reason MATERIAL_NOT_EXISTS.")
        }
        LibrarySyncService.updateNext(service, materials)
      }
      ResponseType.UNKNOWN,
      ResponseType.UNKNOWN_HOST -> {
        if (Logger2.isLoggable(4, null)) {
          Logger2.log(4, null, null,
              "[SCAN_PEN] - ${material.materialId} update failed, reason UNKNOWN, UNKNOWN_HOST.")
        }
        LibrarySyncService.updateNext(service, materials)
      }

      else -> {
      }
    }
  }

  /**
   * Logs the type and e?.message, so a null throwable is logged as null rather than throwing.
   */
  override fun onFailure(responseType: ResponseType, e: Throwable?) {
    if (Logger2.isLoggable(4, null)) {
      Logger2.log(4, null, null,
          "[SCAN_PEN] - updateMaterialFromList responseType = $responseType, error = ${e?.message}")
    }
    // Syncing is reset for every failure type except UNKNOWN, which leaves the syncing state as it
    // was; updateNext runs afterwards in both cases.
    when (responseType) {
      ResponseType.UNKNOWN -> {
      }
      else -> {
        LibrarySyncService.resetSyncing(service)
      }
    }
    LibrarySyncService.updateNext(service, materials)
  }
}
