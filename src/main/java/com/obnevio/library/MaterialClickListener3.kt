package com.obnevio.library

import com.obnevio.library.bean.ThirdPartyMaterial

/**
 * Callback for a tap on a ThirdPartyMaterial item.
 */
interface MaterialClickListener3 {
    fun onMaterialClick(material: ThirdPartyMaterial)
}
