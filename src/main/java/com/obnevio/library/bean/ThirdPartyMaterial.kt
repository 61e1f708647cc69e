package com.obnevio.library.bean

/**
 * A material of a third-party image library, as the search and detail services send it. content
 * holds the image details as JSON; callers parse it into materialImage.
 */
data class ThirdPartyMaterial(
    val id: String = "",
    val title: String = "",
    var description: String? = null,
    val content: String? = null,
    val thumbnailUrl: String? = null,
    val productCode: String = "",
    val price: Int = 0,
    val materialType: ThirdPartyMaterialType? = null,
    val materialSource: Int = 0,
    val assetFormat: String? = null,
    var purchaseType: ThirdPartyPurchaseType? = null,
    var materialImage: ThirdPartyMaterialImage? = null
) {
    /** True while the material must still be bought before use. */
    val needPay: Boolean
        get() = purchaseType == ThirdPartyPurchaseType.NEED_PURCHASE
}
