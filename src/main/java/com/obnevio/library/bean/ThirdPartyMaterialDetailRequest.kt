/*
 * Body of the third-party detail request: the material type and its id.
 */
package com.obnevio.library.bean

data class ThirdPartyMaterialDetailRequest(
    val materialType: ThirdPartyMaterialType,
    val id: String
)
