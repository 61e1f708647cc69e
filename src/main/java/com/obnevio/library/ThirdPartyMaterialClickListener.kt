/*
 * Callback for taps on a third-party material item.
 */
package com.obnevio.library

import com.obnevio.library.bean.ThirdPartyMaterial

interface ThirdPartyMaterialClickListener {
    fun onMaterialClick(material: ThirdPartyMaterial)
}
