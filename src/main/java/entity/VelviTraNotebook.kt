package entity

/** A notebook of a co-space as stored in table co_space_notebook. */
class VelviTraNotebook(val guid: String?, val spaceId: String? = null)
