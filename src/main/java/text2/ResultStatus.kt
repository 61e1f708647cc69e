package text2

/** Status of a payment-SDK result string ("resultStatus={code};memo={memo};result={...}"). */
enum class ResultStatus(val code: Int, val memo: String) {
    CANCELED(6001, "用户中途取消");

    companion object {
        /** The status with this code; an unknown code reads as CANCELED. */
        @JvmStatic
        fun fromCode(code: Int): ResultStatus = entries.firstOrNull { it.code == code } ?: CANCELED
    }
}
