package dragdrop;

import android.content.ClipData;
import android.content.ClipDescription;
import android.view.DragEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a view a drop target for drags of the given MIME types, handing each drop's items to a
 * {@link DragListener}.
 */
public final class DropTargetHelper {
    private DropTargetHelper() {
    }

    public static void register(View view, final DragListener listener, final String[] mimeTypes) {
        view.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        // Only drags offering one of the wanted types are followed.
                        ClipDescription description = event.getClipDescription();
                        if (description == null) {
                            return false;
                        }
                        for (String mimeType : mimeTypes) {
                            if (description.hasMimeType(mimeType)) {
                                return true;
                            }
                        }
                        return false;
                    case DragEvent.ACTION_DROP:
                        return listener.onDropEvent(toItems(event.getClipData()));
                    default:
                        return true;
                }
            }
        });
    }

    /** One item per clip item; the MIME type is the clip's first one. A drop without clip data has none. */
    static List<DropData.Item> toItems(ClipData clip) {
        if (clip == null) {
            return null;
        }
        ClipDescription description = clip.getDescription();
        String mimeType = description != null && description.getMimeTypeCount() > 0 ? description.getMimeType(0) : null;
        List<DropData.Item> items = new ArrayList<>(clip.getItemCount());
        for (int i = 0; i < clip.getItemCount(); i++) {
            ClipData.Item item = clip.getItemAt(i);
            items.add(new DropData.Item(item.getText(), item.getUri(), mimeType));
        }
        return items;
    }
}
