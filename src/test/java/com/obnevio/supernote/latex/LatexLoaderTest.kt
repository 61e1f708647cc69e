/*
 * Checks that LatexLoader.loadLatexCache builds its cache from a JSON symbol file: the helpers
 * write typed groups of named LaTeX lists into a temporary file and load it. A complete file fills
 * four lists, while a missing list or text that does not parse yields null.
 */
package com.obnevio.supernote.latex

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LatexLoaderTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * group("operator", "ops" to "+") gives
     * {"type":"operator","metadata":[{"name":"ops","latexs":[{"latex":"+"}]}]}; values go in
     * unescaped.
     */
    private fun group(type: String, vararg lists: Pair<String, String>) =
        "{\"type\":\"$type\",\"metadata\":[" +
            lists.joinToString(",") { "{\"name\":\"${it.first}\",\"latexs\":[{\"latex\":\"${it.second}\"}]}" } + "]}"

    private fun load(vararg groups: String) = LatexLoader.loadLatexCache(
        folder.newFile().apply { writeText("{\"metadatas\":[" + groups.joinToString(",") + "]}") })

    @Test
    fun symbolFileGivesTheFourListsByTypeAndName() {
        val cache = load(group("operator", "ops" to "+"), group("logicalRelation", "rel" to "<"),
            group("commonFormula", "common_function" to "big", "simple_function" to "small"))!!
        assertEquals("+", cache.operatorList[0].latex)
        assertEquals("<", cache.relationSymbolList[0].latex)
        // The commonFormula group splits by name: simple_function feeds the medium list,
        // common_function the large one.
        assertEquals("small", cache.mediumFormulaList[0].latex)
        assertEquals("big", cache.largeFormulaList[0].latex)
    }

    @Test
    fun missingGroupsOrABrokenFileGiveNull() {
        assertNull(load(group("operator", "ops" to "+"), group("logicalRelation", "rel" to "<"),
            group("commonFormula", "simple_function" to "small")))
        assertNull(LatexLoader.loadLatexCache(folder.newFile().apply { writeText("{not json") }))
    }
}
