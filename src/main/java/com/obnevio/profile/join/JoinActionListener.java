package com.obnevio.profile.join;

/**
 * Told how a join request ended: joined now, or already a member; both give the shared note's key
 * and its shard.
 */
public interface JoinActionListener {
    void onJoinSuccess(String shareKey, String shardId);

    void onJoinComplete(String shareKey, String shardId);
}
