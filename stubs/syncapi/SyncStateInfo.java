// Stand-in for the note store API's SyncState (the server's sync state answer): only the members this tree calls.
package syncapi;

public class SyncStateInfo {
    private SyncRateConfig clientSyncRateConfig;

    public SyncRateConfig getClientSyncRateConfig() {
        return clientSyncRateConfig;
    }
}
