package storeurl;

import com.evernote.util.ServiceLocator;

/**
 * Builds the note store address of a shard on the current account's service, the form
 * ".../shard/<shardId>/notestore" that the NOTE_STOREURL extra carries.
 */
public final class StoreUrlBuilder {
    private StoreUrlBuilder() {
    }

    public static String build(String shardId) {
        return ServiceLocator.accountManager().getAccount().getInfo().getServiceUrl() + "/shard/" + shardId + "/notestore";
    }
}
