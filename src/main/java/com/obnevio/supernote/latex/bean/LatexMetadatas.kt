package com.obnevio.supernote.latex.bean

import androidx.annotation.Keep

/**
 * The math symbol file: groups by [LatexMetadata.type] ("operator", "logicalRelation",
 * "commonFormula"), each holding named lists of formulas.
 */
@Keep
data class LatexMetadatas(
    var metadatas: ArrayList<LatexMetadata> = ArrayList()
)

@Keep
data class LatexMetadata(
    var type: String = "",
    var metadata: ArrayList<Latexs> = ArrayList()
)
