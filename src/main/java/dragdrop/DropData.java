package dragdrop;

import android.net.Uri;

/**
 * What a drag-and-drop brought: one {@link Item} per clip item.
 */
public final class DropData {
    private DropData() {
    }

    /** One dropped clip item: its text, its URI, and the MIME type the drag described. */
    public static final class Item {
        public final CharSequence text;
        public final Uri uri;
        public final String mimeType;

        public Item(CharSequence text, Uri uri, String mimeType) {
            this.text = text;
            this.uri = uri;
            this.mimeType = mimeType;
        }

        @Override
        public String toString() {
            return "Item{text=" + text + ", uri=" + uri + ", mimeType=" + mimeType + "}";
        }
    }
}
