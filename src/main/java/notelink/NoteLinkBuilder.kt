package notelink

/** Builds a note's app link in the form space.NoteAccessHelper parses: evernote:///view/<userId>/<shard>/<noteGuid>/<noteGuid>/. */
object NoteLinkBuilder {

    private val SHARD_IN_URL = Regex("/shard/([^/]+)")

    /**
     * [shard] is the shard id, or for a linked notebook the owner's web API URL prefix
     * (.../shard/<shardId>/), whose shard id is taken.
     */
    @JvmStatic
    fun build(noteGuid: String, userId: String, shard: String?): String {
        val shardId = shard?.let { SHARD_IN_URL.find(it)?.groupValues?.get(1) ?: it }
        return "evernote:///view/$userId/$shardId/$noteGuid/$noteGuid/"
    }
}
