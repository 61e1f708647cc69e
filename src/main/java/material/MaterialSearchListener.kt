/*
 * Callback that receives the materials a search has finished loading.
 */
package material

import com.obnevio.library.bean.MaterialInfoBean

interface MaterialSearchListener {
    fun onMaterialsLoaded(materials: ArrayList<MaterialInfoBean>)
}
