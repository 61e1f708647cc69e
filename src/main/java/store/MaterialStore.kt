package store

import com.obnevio.library.bean.Material
import material.cache.MaterialRepository

/** The library's local material rows. */
object MaterialStore {

    /** Deletes the local rows of [materials] in the background. */
    @JvmStatic
    fun removeAll(materials: List<Material>) {
        for (material in materials) {
            MaterialRepository.deleteMaterial(material).subscribe({ }, { })
        }
    }
}
