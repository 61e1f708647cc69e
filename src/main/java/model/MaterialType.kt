package model

/** Kind of a material an audio or sharing feature works on; [value] is its number. */
enum class MaterialType(val value: Int) {
    AUDIO_MATERIAL(1),
    AUDIO_SUPER_NOTE(2),
    SHARING_THEMES(3),
    SHARING_WATER_MARK(4)
}
