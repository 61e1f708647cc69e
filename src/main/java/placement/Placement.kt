package placement

/** Where an in-app message shows: full screen, as a banner, or as a card in the note list. */
enum class Placement {
    FULLSCREEN,
    BANNER,
    CARD
}
