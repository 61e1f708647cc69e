package notelink

/** Where a note link was opened from; passed in bundles as a Serializable under "link_from_type". */
enum class LinkFromType {
    NOTE_CLICK_LINK,
    GRAPH_CICKL_NODE,
    NOTE_LINKED_GRAPH_CICKL_NODE,
    GRAPH_CLICK_DOTTED_LINE
}
