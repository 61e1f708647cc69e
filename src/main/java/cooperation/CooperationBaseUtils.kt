package cooperation

/** Shared pieces of the cooperation (shared space) messaging. */
object CooperationBaseUtils {

    /**
     * One outgoing message: its plain text, the product code in raw and encoded form, and the
     * sender's user id; [to] names the recipient and is set after construction.
     */
    class NoteAccessResult(
        @JvmField val plainText: String?,
        @JvmField val productCode: String?,
        @JvmField val productCodeEnc: String?,
        @JvmField val userId: Int
    ) {
        @JvmField
        var to: String? = null
    }
}
