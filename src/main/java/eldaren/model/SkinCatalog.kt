/*
 * Keeps fixed, in-memory style tables: six SkinInfo color palettes and two lists of nine note
 * background images, exposed through getters and a lookup by SkinType. findSkinInfo scans the
 * palettes for a matching skinType and falls back to the last entry, DARK_SKIN, so callers always
 * get a palette. The getters hand out the stored lists and their objects themselves rather than
 * copies, so SkinInfo fields changed by a caller change what every later lookup returns. Both
 * background lists hold the same nine entries in the same order, each built as an array turned
 * into a fixed-size list.
 */
package eldaren.model

import com.obnevio.eldaren.bean.BackgroundImage
import com.obnevio.eldaren.bean.SkinInfo
import com.obnevio.eldaren.bean.SkinType

object SkinCatalog {
/**
 * 所有可以选择的皮肤背景
 */
private val skinInfos: List<SkinInfo> = listOf(
        SkinInfo().apply {
            // This is the light default palette. Every entry sets skinType plus eight #RRGGBB
            // color strings, and in all six cardTitleColor equals cardFontColor, so change both
            // together to keep titles and body text matching.
            skinType = SkinType.DEFAULT_SKIN
            backgroundColor = "#F7F8FA"
            // fontColor #888B90 is shared by the default, deep blue, jungle and dark palettes;
            // only cherry blossom and cream tint it.
            fontColor = "#888B90"
            // selectFontColor differs from fontColor in every palette, and the deep blue, jungle
            // and dark ones all use #FFFFFF.
            selectFontColor = "#232323"
            cardBackgroundColor = "#FFFFFF"
            // The three light palettes (default, cherry blossom and cream) share white cards,
            // #282829 card text, #CACCD0 descriptions and #E3E7EB lines; only the page background
            // and font colors set them apart.
            cardFontColor = "#282829"
            cardTitleColor = "#282829"
            cardDesColor = "#CACCD0"
            textLineColor = "#E3E7EB"
        },
        SkinInfo().apply {
            // The dark palettes (deep blue, jungle and dark) share #DDE1E6 card text and #5A5F64
            // lines, and differ in background, card and description colors.
            skinType = SkinType.DEEP_BLUE_SKIN
            backgroundColor = "#2C374F"
            fontColor = "#888B90"
            selectFontColor = "#FFFFFF"
            cardBackgroundColor = "#374258"
            cardFontColor = "#DDE1E6"
            cardTitleColor = "#DDE1E6"
            cardDesColor = "#8D9097"
            textLineColor = "#5A5F64"
        },
        SkinInfo().apply {
            // Cherry blossom differs from the default only in backgroundColor, fontColor and
            // selectFontColor, and its card colors are identical.
            skinType = SkinType.CHERRY_BLOSSOM_SKIN
            backgroundColor = "#FDF7F8"
            fontColor = "#E0B0BF"
            selectFontColor = "#EF96B2"
            cardBackgroundColor = "#FFFFFF"
            cardFontColor = "#282829"
            cardTitleColor = "#282829"
            cardDesColor = "#CACCD0"
            textLineColor = "#E3E7EB"
        },
        SkinInfo().apply {
            // Cream likewise keeps the default card colors and changes only the page background
            // and the two font colors.
            skinType = SkinType.CREAM_SKIN
            backgroundColor = "#F6F3EA"
            fontColor = "#A39989"
            selectFontColor = "#86765A"
            cardBackgroundColor = "#FFFFFF"
            cardFontColor = "#282829"
            cardTitleColor = "#282829"
            cardDesColor = "#CACCD0"
            textLineColor = "#E3E7EB"
        },
        SkinInfo().apply {
            // Jungle matches deep blue except for its background, card background and description
            // colors.
            skinType = SkinType.JUNGLE_SKIN
            backgroundColor = "#373C2F"
            fontColor = "#888B90"
            selectFontColor = "#FFFFFF"
            cardBackgroundColor = "#464A3B"
            cardFontColor = "#DDE1E6"
            cardTitleColor = "#DDE1E6"
            cardDesColor = "#98999B"
            textLineColor = "#5A5F64"
        },
        SkinInfo().apply {
            // This entry must stay last, because findSkinInfo returns it for any SkinType with no
            // entry of its own, so reordering the list changes the fallback.
            skinType = SkinType.DARK_SKIN
            backgroundColor = "#272730"
            fontColor = "#888B90"
            selectFontColor = "#FFFFFF"
            cardBackgroundColor = "#36363F"
            cardFontColor = "#DDE1E6"
            cardTitleColor = "#DDE1E6"
            cardDesColor = "#62656B"
            textLineColor = "#5A5F64"
        }
)

/**
 * 所有可以选择的笔记背景
 */
private val backgroundImages: List<BackgroundImage> = arrayOf(
        BackgroundImage(
                "83bae7b0d06d69d1dae29fcb2b87f41b",
                "b28285c312af8a253a4322606563d523",
                300,
                192,
                7303,
                730228,
                "#292821",
                "#d4c7ba",
                "image/jpeg"
        ),
        BackgroundImage(
                "e9b49f59be587c56cc8d2faf5ef355d7",
                "9461a4d8f462291d5fba2347e564548d",
                300,
                192,
                11795,
                1167016,
                "#24383e",
                "#c0cbcf",
                "image/jpeg"
        ),
        BackgroundImage(
                "fd7a73e01c96914c8886fea386f318f0",
                "e3e046e82944fa78388254a8dbfef226",
                300,
                192,
                8854,
                945329,
                "#2d3e1b",
                "#b48734",
                "image/jpeg"
        ),
        BackgroundImage(
                "ab593521dc8f025bc28245336229e772",
                "605f7719577be488e23a5f5c95204a01",
                300,
                192,
                14586,
                1055906,
                "#d1bdcc",
                "#3a2a2a",
                "image/jpeg"
        ),
        BackgroundImage(
                "c7f160dacac6acaaa1e086ce115ed40b",
                "96d40fbfd50ecbda990bab8f816921db",
                300,
                192,
                17988,
                1155296,
                "#e7e3cd",
                "#2f4f0a",
                "image/jpeg"
        ),
        BackgroundImage(
                "16dbd9b06c55e043e96e377150a97715",
                "09fb00a97eb411783b804c81b0d2c317",
                300,
                192,
                7569,
                724728,
                "#162416",
                "#68825f",
                "image/jpeg"
        ),
        BackgroundImage(
                "ad2cdcdd0b64c550419d8485332bb7ff",
                "c99497a2a2f3bf2a9ddc4ece63094750",
                300,
                192,
                8389,
                1143257,
                "#c1a59b",
                "#333076",
                "image/jpeg"
        ),
        BackgroundImage(
                "51acb9173434f121d116d3771474701b",
                "3aede3999cdd4555c9dc4cccc330c96d",
                300,
                192,
                17711,
                1367401,
                "#aeacc6",
                "#a06b5b",
                "image/jpeg"
        ),
        BackgroundImage(
                "53d65071c16d327493d1c1b74be00799",
                "b704c5b2bc942aaf548cf4bb386d99ce",
                300,
                192,
                2910,
                162872,
                "#a2aeb8",
                "#8c93ac",
                "image/jpeg"
        )
).asList()

/**
 * 默认的前 9 张笔记背景
 */
private val defaultBackgroundImages: List<BackgroundImage> = arrayOf(
        BackgroundImage(
                "83bae7b0d06d69d1dae29fcb2b87f41b",
                "b28285c312af8a253a4322606563d523",
                300,
                192,
                7303,
                730228,
                "#292821",
                "#d4c7ba",
                "image/jpeg"
        ),
        BackgroundImage(
                "e9b49f59be587c56cc8d2faf5ef355d7",
                "9461a4d8f462291d5fba2347e564548d",
                300,
                192,
                11795,
                1167016,
                "#24383e",
                "#c0cbcf",
                "image/jpeg"
        ),
        BackgroundImage(
                "fd7a73e01c96914c8886fea386f318f0",
                "e3e046e82944fa78388254a8dbfef226",
                300,
                192,
                8854,
                945329,
                "#2d3e1b",
                "#b48734",
                "image/jpeg"
        ),
        BackgroundImage(
                "ab593521dc8f025bc28245336229e772",
                "605f7719577be488e23a5f5c95204a01",
                300,
                192,
                14586,
                1055906,
                "#d1bdcc",
                "#3a2a2a",
                "image/jpeg"
        ),
        BackgroundImage(
                "c7f160dacac6acaaa1e086ce115ed40b",
                "96d40fbfd50ecbda990bab8f816921db",
                300,
                192,
                17988,
                1155296,
                "#e7e3cd",
                "#2f4f0a",
                "image/jpeg"
        ),
        BackgroundImage(
                "16dbd9b06c55e043e96e377150a97715",
                "09fb00a97eb411783b804c81b0d2c317",
                300,
                192,
                7569,
                724728,
                "#162416",
                "#68825f",
                "image/jpeg"
        ),
        BackgroundImage(
                "ad2cdcdd0b64c550419d8485332bb7ff",
                "c99497a2a2f3bf2a9ddc4ece63094750",
                300,
                192,
                8389,
                1143257,
                "#c1a59b",
                "#333076",
                "image/jpeg"
        ),
        BackgroundImage(
                "51acb9173434f121d116d3771474701b",
                "3aede3999cdd4555c9dc4cccc330c96d",
                300,
                192,
                17711,
                1367401,
                "#aeacc6",
                "#a06b5b",
                "image/jpeg"
        ),
        BackgroundImage(
                "53d65071c16d327493d1c1b74be00799",
                "b704c5b2bc942aaf548cf4bb386d99ce",
                300,
                192,
                2910,
                162872,
                "#a2aeb8",
                "#8c93ac",
                "image/jpeg"
        )
).asList()

/**
 * Does a linear scan for the first palette whose skinType matches; for example, CREAM_SKIN returns
 * the fourth entry, with background #F6F3EA. It never returns null.
 */
fun findSkinInfo(skinType: SkinType): SkinInfo {
    // last() on this fixed six-entry list cannot throw, and a SkinType without its own entry gets
    // DARK_SKIN.
    return skinInfos.find { it.skinType == skinType } ?: skinInfos.last()
}

/**
 * Returns the catalog's own list in declaration order, and its SkinInfo objects are the same ones
 * that findSkinInfo returns.
 */
fun getSkinInfos() = skinInfos
/**
 * Returns a fixed-size view backed by its array; its nine entries match those of
 * getDefaultBackgroundImages, in the same order.
 */
fun getBackgroundImages() = backgroundImages
/**
 * This list is built from its own array, so it is a different list holding different
 * BackgroundImage objects from getBackgroundImages, though they are constructed with the same
 * arguments.
 */
fun getDefaultBackgroundImages() = defaultBackgroundImages
}
