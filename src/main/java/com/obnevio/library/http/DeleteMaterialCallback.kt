/*
 * Reacts to the server's answer to deleting one material from a list being synced. Every listed
 * result in onSuccess, and every call to onError, ends by handing the same service and list to
 * LibrarySyncService.removeFromList, so the result only changes what gets logged. The material
 * itself is read only for its id in log messages.
 */
package com.obnevio.library.http

import com.obnevio.library.MaterialCallback
import com.obnevio.library.bean.Material
import logging.Logger2
import model.ImportResult as ResponseType

class DeleteMaterialCallback(private val service: LibrarySyncService,
                             private val materials: List<Material>,
                             private val material: Material) : MaterialCallback {
  override fun onSuccess(responseType: ResponseType) {
    // MATERIAL_NOT_EXISTS is grouped with SUCCESS and, like FAILURE below, is not logged; the
    // remaining failure branches log the material id before making the same removeFromList call.
    when (responseType) {
      ResponseType.SUCCESS, ResponseType.MATERIAL_NOT_EXISTS -> {
        LibrarySyncService.removeFromList(service, materials)
      }
      ResponseType.FAILURE -> {
        LibrarySyncService.removeFromList(service, materials)
      }
      ResponseType.EXCEED_SINGLE_FILE_LIMIT -> {
        if (Logger2.isLoggable(4, null)) {
          Logger2.log(4, null, null,
              "[SCAN_PEN] - ${material.materialId} delete failed, reason EXCEED_SINGLE_FILE_LIMIT.")
        }
        LibrarySyncService.removeFromList(service, materials)
      }
      ResponseType.MATERIAL_EXISTS -> {
        if (Logger2.isLoggable(4, null)) {
          Logger2.log(4, null, null,
              "[SCAN_PEN] - ${material.materialId} delete failed, reason MATERIAL_EXISTS.")
        }
        LibrarySyncService.removeFromList(service, materials)
      }
      ResponseType.UNKNOWN,
      ResponseType.UNKNOWN_HOST -> {
        if (Logger2.isLoggable(4, null)) {
          Logger2.log(4, null, null,
              "[SCAN_PEN] - ${material.materialId} delete failed, reason UNKNOWN, UNKNOWN_HOST.")
        }
        LibrarySyncService.removeFromList(service, materials)
      }
      ResponseType.EXCEED_UPLOAD_LIMIT -> {
        if (Logger2.isLoggable(4, null)) {
          Logger2.log(4, null, null,
              "[SCAN_PEN] - ${material.materialId} delete failed, reason EXCEED_UPLOAD_LIMIT.")
        }
        LibrarySyncService.removeFromList(service, materials)
      }

      else -> {
      }
    }
  }

  /**
   * Runs for any error type; the message is read with e?.message, so a null throwable is logged as
   * null and does not throw before removeFromList.
   */
  override fun onError(responseType: ResponseType, e: Throwable?) {
    if (Logger2.isLoggable(4, null)) {
      Logger2.log(4, null, null,
          "[SCAN_PEN] - deleteMaterialFromList responseType = $responseType, error = ${e?.message}")
    }
    LibrarySyncService.removeFromList(service, materials)
  }
}
