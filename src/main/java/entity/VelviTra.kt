package entity

/** A co-space as stored in table co_space: its guid, owner, whether it is active, its name and times. */
class VelviTra(val guid: String?, val ownerUserId: String? = null, val isActive: Boolean? = true,
               val name: String? = null, val createTime: Long = 0, val updateTime: Long = 0)
