package entity

/** A member of a co-space as stored in table co_space_member, by user id and space. */
class SpaceMember(val userId: String?, val spaceId: String?)
