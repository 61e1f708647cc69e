/*
 * Lets library screens learn when a material was stored and when to refresh.
 */
package com.obnevio.library

import com.obnevio.library.bean.Material

interface MaterialAddedCallback {

    /**
     * 素材入库成功
     */
    fun onMaterialAdded(material: Material)

    fun onRefresh()

}
