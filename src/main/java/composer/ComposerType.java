package composer;

/**
 * The web editors built into the app, each with the page it loads from the app's assets.
 */
public enum ComposerType {
    SUPERNOTE_TEMPLATE("superTemplate/index.html"),
    MIND_MAP("mindMapEditor/index.html"),
    NODE_GRAPH("graph/index.html"),
    NODE_BIDI("graph/simple.html"),
    LATEX("latex/index.html"),
    QUICK_NOTE("quickNote/index.html"),
    ELDAREN_DETAIL("eldarenDetail/index.html");

    private static final String ASSET_BASE_URL = "file:///android_asset/";

    private final String page;

    ComposerType(String page) {
        this.page = page;
    }

    public String getFileUrl() {
        return ASSET_BASE_URL + page;
    }

    /** The built-in page of [type]; null for no type. */
    public static String toValue(ComposerType type) {
        return type == null ? null : type.getFileUrl();
    }
}
