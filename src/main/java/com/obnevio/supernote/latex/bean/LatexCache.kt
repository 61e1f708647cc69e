package com.obnevio.supernote.latex.bean

/**
 * The four lists shown by the formula dialog, as loaded from the math symbol file.
 */
data class LatexCache(
    val operatorList: List<Latex>,
    val relationSymbolList: List<Latex>,
    val mediumFormulaList: List<Latex>,
    val largeFormulaList: List<Latex>
) {
    /** Every entry of the four lists. */
    fun listAll(): List<Latex> = operatorList + relationSymbolList + mediumFormulaList + largeFormulaList
}
