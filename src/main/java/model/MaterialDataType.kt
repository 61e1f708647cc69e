package model

/** Form in which a material's data is uploaded; [id] is the materialDataType the library server takes. */
enum class MaterialDataType(val id: Int) {
    RAW_RESOURCE(1),
    THUMBNAIL(2)
}
