package com.obnevio.library

/**
 * Library screen events handed to [Eldaren.collect]; each names the tracker action it is sent as.
 */
sealed class OptionTracker(val action: String) {

    /** The import-guide button in the list header was tapped. */
    class MaterialImportGuideButtonClicked : OptionTracker("click_import_guide")

    /** The import-guide button of the empty list was tapped. */
    class MaterialEmptyGuideButtonClicked : OptionTracker("click_empty_import_guide")
}
