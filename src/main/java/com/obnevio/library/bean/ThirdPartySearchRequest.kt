/*
 * Assembles the search body through Builder: each setter stores one field and returns the same
 * builder, so calls chain, and build copies the current values into an immutable request.
 */
package com.obnevio.library.bean

/**
 * Body of the third-party material search. A null filter is left out of the JSON.
 */
data class ThirdPartySearchRequest(
    val materialType: ThirdPartyMaterialType?,
    val assetFormat: AssetFormat?,
    val colorType: ColorType?,
    val graphicalStyle: GraphicalStyle?,
    val keywords: String?,
    val orientation: Orientation?,
    val pageIndex: Int,
    val pageNum: Int,
    val sortType: SortType?
) {
    class Builder {
        private var materialType: ThirdPartyMaterialType? = null
        private var assetFormat: AssetFormat? = null
        private var colorType: ColorType? = null
        private var graphicalStyle: GraphicalStyle? = null
        private var keywords: String? = null
        private var orientation: Orientation? = null
        /**
         * If these are left unset, a request asks for pageIndex 1 with pageNum 10.
         */
        private var pageIndex = 1
        private var pageNum = 10
        private var sortType: SortType? = null

        /**
         * A later call replaces an earlier value, and passing null clears a filter that was set.
         */
        fun materialType(value: ThirdPartyMaterialType?) = apply { materialType = value }
        fun assetFormat(value: AssetFormat?) = apply { assetFormat = value }
        fun colorType(value: ColorType?) = apply { colorType = value }
        fun graphicalStyle(value: GraphicalStyle?) = apply { graphicalStyle = value }
        fun keywords(value: String?) = apply { keywords = value }
        fun orientation(value: Orientation?) = apply { orientation = value }
        fun pageIndex(value: Int) = apply { pageIndex = value }
        fun pageNum(value: Int) = apply { pageNum = value }
        fun sortType(value: SortType?) = apply { sortType = value }

        /**
         * build can be called again after more setters; each call yields a new request and leaves
         * earlier ones unchanged.
         */
        fun build() = ThirdPartySearchRequest(materialType, assetFormat, colorType, graphicalStyle,
            keywords, orientation, pageIndex, pageNum, sortType)
    }
}
