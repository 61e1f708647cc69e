package entity

/** A notebook of a co-space as stored in table co_space_notebook: its guid, its space and its name. */
class VelviTraNotebook @JvmOverloads constructor(val guid: String?, val spaceId: String? = null, val name: String? = null)
