/*
 * Loads one image material's detail and fetches its file for a detail screen. loadDetail runs the
 * repository call in viewModelScope and routes the Either result into errorLiveData or
 * materialLiveData. downloadMaterial suspends its caller until a file is available. It returns a
 * stored copy when getMaterialFilePath finds one; otherwise it starts a download whose
 * DownloadListener resumes the coroutine.
 */
package com.obnevio.library.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.Either
import com.evernote.Evernote
import com.evernote.util.ServiceLocator
import com.obnevio.library.bean.ThirdPartyMaterial
import com.obnevio.library.bean.ThirdPartyMaterialDetailRequest
import com.obnevio.library.bean.ThirdPartyMaterialType
import com.obnevio.library.repository.LibraryRepository
import com.obnevio.material.vip.common.bean.MaterialVip
import kotlinx.coroutines.launch
import material.store.MaterialManager
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import materialtype.GroupType

class LibraryDetailViewModel(
    val repository: LibraryRepository
) : ViewModel() {

    val materialLiveData = MutableLiveData<ThirdPartyMaterial>()

    val errorLiveData = MutableLiveData<Throwable>()

    fun loadDetail(id: String) {
        viewModelScope.launch {
            when (val either = repository.detail(
                ThirdPartyMaterialDetailRequest(
                    ThirdPartyMaterialType.IMAGE_TYPE,
                    id
                )
            )) {
                is Either.Left -> {
                    errorLiveData.postValue(either.value)
                }
                is Either.Right -> {
                    // Setting value directly is allowed because viewModelScope dispatches on the
                    // main thread.
                    materialLiveData.value = either.value
                }
            }
        }
    }

    /**
     * Returns the locally stored file of the material, downloading it first if needed;
     * null when the download fails.
     */
    suspend fun downloadMaterial(material: ThirdPartyMaterial): File? =
        suspendCoroutine { continuation ->
            val materialVip = MaterialVip<Any?>().apply {
                // hashCode turns the string id into the Int id field, while materialCode keeps the
                // full string.
                id = material.id.hashCode()
                materialCode = material.id
                materialType = GroupType.IMAGE.type
                assetFormat = material.assetFormat
            }
            // A non-empty path means the file is already stored. The coroutine resumes at once and
            // returns before reaching the download below; without the return, it would be resumed
            // a second time.
            MaterialManager.getMaterialFilePath(materialVip, Evernote.getEvernoteApplicationContext())
                .let { filePath ->
                    if (filePath.isNotEmpty()) {
                        val file = File(filePath)
                        continuation.resume(file)
                        return@suspendCoroutine
                    }
                }
            // The download URL combines the account's service URL with the material id, type id
            // and source. The listener saves to getMaterialSavePath and resumes the continuation
            // with the file or null.
            MaterialManager.downloadMaterial(
                Evernote.getEvernoteApplicationContext(),
                "${ServiceLocator.accountManager().account.info()
                    .serviceUrl}/third/3rd-material/rest/download?id=${material.id}&materialType=${material.materialType?.id}&materialSource=${material.materialSource}",
                DownloadListener(
                    continuation, materialVip,
                    MaterialManager.getMaterialSavePath(
                        materialVip, Evernote.getEvernoteApplicationContext()
                    )
                )
            )
        }
}
