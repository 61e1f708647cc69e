package savesource

/** What saved a note draft: the generated abstract. */
enum class SaveSource {
    ABSTRACT
}
