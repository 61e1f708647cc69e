package sharefeature;

import app.config.ConfigManager;

/**
 * The note-sharing switch of the note menus.
 */
public final class ShareFeature {
    private static final ShareFeature INSTANCE = new ShareFeature();

    private ShareFeature() {
    }

    public static ShareFeature getInstance() {
        return INSTANCE;
    }

    /** Read from remote config like the app's other switches; on unless the config turns it off. */
    public boolean isEnabled() {
        return ConfigManager.getInstance().getConfig("note_share_enabled", Boolean.TRUE);
    }
}
