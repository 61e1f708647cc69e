package entity

/** A co-space as stored in table co_space: its guid, owner and whether it is active. */
class VelviTra(val guid: String?, val ownerUserId: String? = null, val isActive: Boolean? = true)
