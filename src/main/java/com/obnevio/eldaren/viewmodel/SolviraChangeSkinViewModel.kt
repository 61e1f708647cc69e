/*
 * Holds an editable skin and background selection next to the original values it started from.
 * updateSkin seeds both from the arguments Bundle. selectItem and updateImagePath change only the
 * selection, onSaveSuccess makes the selection the new original, and reset goes back to the
 * originals. Observers get the skin and background pair from backgroundLiveData, a custom image
 * path from skinUrlLiveData and save notices from refreshLiveData. Every update uses postValue, so
 * callers need not be on the main thread.
 */
package com.obnevio.eldaren.viewmodel

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obnevio.eldaren.bean.BackgroundImage
import com.obnevio.eldaren.bean.SkinInfo
import com.obnevio.eldaren.bean.SkinItemBean
import com.obnevio.eldaren.bean.SkinType
import eldaren.model.SkinCatalog

class SolviraChangeSkinViewModel : ViewModel() {

    /**
     * Baseline that reset restores and onSaveSuccess replaces.
     */
    private var originalSkin: SkinInfo? = null
    private var originalBackground: BackgroundImage? = null
    var selectedSkin: SkinInfo? = null
        private set
    private var selectedBackground: BackgroundImage? = null
    private var guidValue: String? = null
    var selectedImagePath: String? = null
        private set
    /**
     * True only while a custom image path is chosen. Choosing a background item or calling reset
     * clears it.
     */
    val isCustomImage: Boolean
        get() = selectedImagePath != null
    val skinInfo: SkinInfo?
        get() = selectedSkin
    val selectedBackgroundImage: BackgroundImage?
        get() = selectedBackground

    val backgroundLiveData by lazy {
        MutableLiveData<Pair<SkinInfo?, BackgroundImage?>>()
    }
    /**
     * Both aliases return the same instance as backgroundLiveData, so every observer gets the same
     * pair.
     */
    val skinChangeLiveData get() = backgroundLiveData
    val skinInfoLiveData get() = backgroundLiveData
    val skinUrlLiveData by lazy {
        MutableLiveData<String>()
    }
    val refreshLiveData by lazy {
        MutableLiveData<Boolean>()
    }

    fun updateSkin(arguments: Bundle) {
        // A missing skinType falls back to SkinType.DEFAULT_SKIN. A missing background or guid
        // leaves that value null.
        val defaultSkinType = arguments.getParcelable<SkinType>("skinType") ?: SkinType.DEFAULT_SKIN
        originalBackground = arguments.getParcelable("backgroundImage")
        guidValue = arguments.getString("guid")
        originalSkin = SkinCatalog.findSkinInfo(defaultSkinType)
        selectedSkin = originalSkin
        selectedBackground = originalBackground
        backgroundLiveData.postValue(selectedSkin to selectedBackground)
    }

    fun selectItem(item: SkinItemBean) {
        // 1: background image item, 3: skin item
        if (item.type == 1) {
            selectedBackground = item.backgroundImage
            selectedImagePath = null
        } else if (item.type == 3) {
            selectedSkin = item.skin
        }
        // Any other item type changes nothing, but the current pair is still posted again.
        backgroundLiveData.postValue(selectedSkin to selectedBackground)
    }

    fun updateImagePath(path: String) {
        // A custom image replaces the background selection, so hasBackground returns false. The
        // path goes out on skinUrlLiveData, not on backgroundLiveData.
        selectedBackground = null
        selectedImagePath = path
        skinUrlLiveData.postValue(path)
    }

    fun onSaveSuccess() {
        // selectedImagePath is not copied into the originals, so a later reset still clears it.
        originalSkin = selectedSkin
        originalBackground = selectedBackground
        refreshLiveData.postValue(true)
    }

    fun getSkin(): SkinInfo? {
        return selectedSkin
    }

    fun getBackground(): BackgroundImage? {
        return selectedBackground
    }

    fun solviraId(): String? {
        return guidValue
    }

    fun hasBackground(): Boolean {
        return getBackground() != null
    }

    fun reset() {
        selectedSkin = originalSkin
        selectedBackground = originalBackground
        selectedImagePath = null
        backgroundLiveData.postValue(originalSkin to originalBackground)
    }

}
