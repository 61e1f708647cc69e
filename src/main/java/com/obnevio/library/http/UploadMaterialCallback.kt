/*
 * Reacts to the server's answer to uploading one material from a list. Every listed result in
 * onSuccess and every call to onFailure ends with LibrarySyncService.uploadNext on the same
 * service and list; the branches differ in whether resetSyncing runs first and in what is logged.
 * The material is read only for its id in log messages.
 */
package com.obnevio.library.http

import com.evernote.util.StringUtils
import com.obnevio.library.MaterialOperationCallback
import com.obnevio.library.bean.Material
import logging.Logger2
import model.ImportResult as ResponseType

class UploadMaterialCallback(private val service: LibrarySyncService,
                             private val materials: List<Material>,
                             private val material: Material) : MaterialOperationCallback {
  override fun onSuccess(responseType: ResponseType) {
    when (responseType) {
      // MATERIAL_EXISTS counts as a success here: both reset syncing before moving on, which none
      // of the failure results in onSuccess do.
      ResponseType.SUCCESS, ResponseType.MATERIAL_EXISTS -> {
        LibrarySyncService.resetSyncing(service)
        LibrarySyncService.uploadNext(service, materials)
      }

      // Logged without the material id, unlike the other failures, and syncing is not reset before
      // the next upload.
      ResponseType.EXCEED_UPLOAD_LIMIT -> {
        if (Logger2.isLoggable(4, null)) {
          Logger2.log(4, null, null, "[SCAN_PEN] - upload failed, reason EXCEED_UPLOAD_LIMIT reached.")
        }
        LibrarySyncService.uploadNext(service, materials)
      }
      ResponseType.LOCK_ACQUISITION_FAILURE -> {
        if (Logger2.isLoggable(4, null)) {
          Logger2.log(4, null, null,
              "[SCAN_PEN] - ${material.materialId} upload failed, reason LOCK_ACQUISITION_FAILURE.")
        }
        LibrarySyncService.uploadNext(service, materials)
      }
      ResponseType.EXCEED_SINGLE_FILE_LIMIT -> {
        if (Logger2.isLoggable(4, null)) {
          Logger2.log(4, null, null,
              "[SCAN_PEN] - ${material.materialId} upload failed, reason EXCEED_SINGLE_FILE_LIMIT.")
        }
        LibrarySyncService.uploadNext(service, materials)
      }
      ResponseType.MATERIAL_NOT_EXISTS -> {
        if (Logger2.isLoggable(4, null)) {
          Logger2.log(4, null, null,
              "[SCAN_PEN] - ${material.materialId} upload failed, reason MATERIAL_NOT_EXISTS.")
        }
        LibrarySyncService.uploadNext(service, materials)
      }
      ResponseType.UNKNOWN,
      ResponseType.UNKNOWN_HOST -> {
        if (Logger2.isLoggable(4, null)) {
          Logger2.log(4, null, null,
              "[SCAN_PEN] - ${material.materialId} upload failed, reason UNKNOWN, UNKNOWN_HOST.")
        }
        LibrarySyncService.uploadNext(service, materials)
      }

      else -> {
      }
    }
  }

  /**
   * The log reads e?.message, so a null throwable is logged as null; under UNKNOWN a null e fails
   * the check below and takes the reset path.
   */
  override fun onFailure(responseType: ResponseType, e: Throwable?) {
    if (Logger2.isLoggable(4, null)) {
      Logger2.log(4, null, null,
          "[SCAN_PEN] - uploadMaterialFromList responseType = $responseType, error = ${e?.message}")
    }
    when (responseType) {
      // FAILURE and UNKNOWN_HOST take the same path as the else branch: reset syncing, then move
      // to the next upload.
      ResponseType.FAILURE,
      ResponseType.UNKNOWN_HOST -> {
        LibrarySyncService.resetSyncing(service)
        LibrarySyncService.uploadNext(service, materials)
      }
      ResponseType.UNKNOWN -> {
        // A 401 error keeps the syncing state and only moves on to the next material
        if (e != null && StringUtils.contentEquals(e.message, "401")) {
          LibrarySyncService.uploadNext(service, materials)
        } else {
          LibrarySyncService.resetSyncing(service)
          LibrarySyncService.uploadNext(service, materials)
        }
      }
      else -> {
        LibrarySyncService.resetSyncing(service)
        LibrarySyncService.uploadNext(service, materials)
      }
    }
  }
}
