package eldaren.model

/**
 * Declaration order fixes the ordinals, from INSERT as 0 through ARCHIVE as 6.
 */
enum class CollectionAction {
    INSERT,

    UPDATE,

    DELETE,

    // 加星操作
    STAR,

    // 编辑 Title 操作
    TITLE,

    INFO,

    // 编辑 归档 操作
    ARCHIVE
}
