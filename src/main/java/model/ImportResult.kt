package model

/**
 * Outcome of a material library request (import, update, delete); [code] is the result code the
 * library server returns, from which [fromCode] maps back. UNKNOWN_HOST and UNKNOWN stand for
 * no answer and an unlisted code.
 */
enum class ImportResult(val code: Int) {
    SUCCESS(0),
    FAILURE(1),
    ALREADY(2),
    MATERIAL_EXISTS(3),
    MATERIAL_NOT_EXISTS(4),
    NOT_EXIST(5),
    EXCEED_UPLOAD_LIMIT(6),
    EXCEED_SINGLE_FILE_LIMIT(7),
    QUOTA_INSUFFICIENT(8),
    LOCK_ACQUISITION_FAILURE(9),
    _PERMISSION(10),
    UPDATE_SUCCESS(11),
    DELETE_SUCCESS(12),
    DELETE_DIRTY(13),
    UNKNOWN_HOST(-2),
    UNKNOWN(-1);

    companion object {
        @JvmStatic
        fun fromCode(code: Int?): ImportResult = entries.firstOrNull { it.code == code } ?: UNKNOWN
    }
}
