package presence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The viewers listeners of one account's notes, by note guid: setViewers hands a note's current
 * viewers to every listener of that note, until the listener is unregistered.
 */
public class PresenceManager {

    public interface ViewersListener {
        void onViewersChanged(PresenceInfo info);
    }

    private final Map<String, List<ViewersListener>> listeners = new HashMap<>();

    /** isLinked/isBusiness tell which note store holds the note; listeners are kept by guid alone. */
    public synchronized void registerViewersListener(String noteGuid, boolean isLinked, boolean isBusiness, ViewersListener listener) {
        List<ViewersListener> list = listeners.get(noteGuid);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(noteGuid, list);
        }
        list.add(listener);
    }

    public synchronized void unregisterViewersListener(String noteGuid, ViewersListener listener) {
        List<ViewersListener> list = listeners.get(noteGuid);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void setViewers(PresenceInfo info) {
        List<ViewersListener> list;
        synchronized (this) {
            List<ViewersListener> registered = listeners.get(info.noteGuid);
            list = registered == null ? new ArrayList<ViewersListener>() : new ArrayList<>(registered);
        }
        for (ViewersListener listener : list) {
            listener.onViewersChanged(info);
        }
    }
}
