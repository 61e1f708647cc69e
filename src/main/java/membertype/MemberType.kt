package membertype

/** Where a member offered for mentions or sharing comes from. */
enum class MemberType {
    RECENT_CONTACTS,
    NOTEBOOK_MEMBER,
    CO_SPACE_MEMBER,
    SINGLE_SHARE_NOTE,
    /** A member whose source is not known, such as a user mentioned in a reply. */
    SOURCE_UNKNOWN
}
