package summary;

/**
 * Told the shard id a note's summary request must name, or that it could not be found.
 */
public interface SummaryCallback {
    void onShardIdReady(String shardId);

    void onError();
}
