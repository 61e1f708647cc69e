package dragdrop;

import java.util.List;

/**
 * Handles what is dropped on a view registered with {@link DropTargetHelper}.
 */
public interface DragListener {
    /** Handles the dropped items; true when something was taken. */
    boolean onDropEvent(List<DropData.Item> dropItems);
}
