package notelink

import shard.ShardUrls

/** Builds a note's app link in the form space.NoteAccessHelper parses: evernote:///view/<userId>/<shard>/<noteGuid>/<noteGuid>/. */
object NoteLinkBuilder {

    /**
     * [shard] is the shard id, or for a linked notebook the owner's web API URL prefix
     * (.../shard/<shardId>/), whose shard id is taken.
     */
    @JvmStatic
    fun build(noteGuid: String, userId: String, shard: String?): String {
        val shardId = ShardUrls.getShardId(shard) ?: shard
        return "evernote:///view/$userId/$shardId/$noteGuid/$noteGuid/"
    }
}
