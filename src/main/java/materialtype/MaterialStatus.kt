package materialtype

/** Release state of a library material; [status] is the stored status column value. */
enum class MaterialStatus(val status: Int) {
    PRODUCTION(1),
    HISTORY(2)
}
