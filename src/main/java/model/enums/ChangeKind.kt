package model.enums

/** How a knowledge-graph node or edge changed since the last sync; [type] is its incrementType code. */
enum class ChangeKind(val type: Int) {
    INCREMENT(1),
    UPDATE(2),
    DELETE(3)
}
