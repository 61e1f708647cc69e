package contentclass

/** How a note's content is kept: classic ENML, or the real-time editor's (RTE) format; [value] is the stored content class. */
enum class ContentClass(val value: String) {
    CLASSIC(""),
    RTE("rte")
}
