package material.cache

/** Table and column names of the material library in the account database. */
object Tables {
    /** library_data: one row per library material (see MaterialDao for the material's own columns). */
    object LibraryDataTable {
        const val TABLE_NAME = "library_data"
        const val materialId = "material_id"
        const val materialInfo = "material_info"
        const val materialAuthor = "material_author"
        const val materialSource = "material_source"
        const val materialCustomURL = "material_custom_url"
        const val materialCustomAuthor = "material_custom_author"
    }
}
