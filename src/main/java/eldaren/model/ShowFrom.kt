package eldaren.model

enum class ShowFrom {
    /**
     * FROM_COMMENT has no is-helper, so compare it directly.
     */
    FROM_HOME, FROM_STAR,FROM_ARCHIVE,FROM_COMMENT, FROM_YESTERDAY,FROM_LABEL;

    companion object {
        fun isFromArchive(showFrom: ShowFrom): Boolean {
            return showFrom == FROM_ARCHIVE
        }

        fun isFromHome(showFrom: ShowFrom): Boolean {
            return showFrom == FROM_HOME
        }

        fun isFromLabel(showFrom: ShowFrom): Boolean {
            return showFrom == FROM_LABEL
        }

        /**
         * True for archive, yesterday and label. Home, star and comment give false.
         */
        fun isFromOther(showFrom: ShowFrom): Boolean {
            return showFrom == FROM_ARCHIVE || showFrom == FROM_YESTERDAY || showFrom == FROM_LABEL

        }

        /** Same lists as [isFromOther]. */
        fun isFromArchiveYesterdayOrLabel(showFrom: ShowFrom): Boolean = isFromOther(showFrom)

        fun isFromStar(showFrom: ShowFrom): Boolean {
            return showFrom == FROM_STAR
        }

        fun isFromYesterday(showFrom: ShowFrom): Boolean {
            return showFrom == FROM_YESTERDAY
        }

        /** The archive, yesterday and label lists keep their own query, whatever the comment filter. */
        fun ignoresCommentFilter(showFrom: ShowFrom): Boolean = isFromOther(showFrom)

        /** The lists with a by-content / by-annotation switch: the annotated view and a tag's list. */
        fun isSelectable(showFrom: ShowFrom): Boolean = showFrom == FROM_COMMENT || showFrom == FROM_LABEL

        /** The home list, shown as the full collection screen. */
        fun isFullScreen(showFrom: ShowFrom): Boolean = showFrom == FROM_HOME

        /** The lists of a label (tag) or of all items (home). */
        fun isTagOrAll(showFrom: ShowFrom): Boolean = showFrom == FROM_LABEL || showFrom == FROM_HOME
    }
}
