package constants

/** The library's material data type lives in model. */
typealias MaterialDataType = model.MaterialDataType
