package library

/**
 * Which library a material request is for: the user's own or the business one. [id] is the
 * value the material service takes as the account type / source.
 */
enum class LibraryAccountType(val id: Int) {
    INDIVIDUAL(1),
    BUSINESS(2)
}
