// Stand-in for the note store API's ClientSyncRateConfig (the server's sync rate advice, part of SyncState): only the members this tree calls.
package syncapi;

public class SyncRateConfig {
    private long syncStateIntervalMillis;

    public long getSyncStateIntervalMillis() {
        return syncStateIntervalMillis;
    }
}
