/*
 * Keeps one process-wide registry that maps each MembershipType to a list of MembershipListener
 * objects. The holder class creates the single instance on the first getInstance call. Adding a
 * listener creates the list on first use and ignores a listener that is already present. Removing
 * does nothing when no list exists for the type.
 */
package app.membership;

import android.os.Handler;
import android.os.Looper;

import com.obnevio.membership.model.MembershipType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import logging.TaggedLogger;

/**
 * 按会员功能维护 listener list：
 *  key 为会员功能枚举 MembershipType
 *  value 为该功能的listener list
 */
public class MembershipListenerRegistry {

    static {
        TaggedLogger.forName(MembershipListenerRegistry.class.getSimpleName());
    }

    private HashMap<MembershipType, List<MembershipListener>> listenersByType = new HashMap<>();

    private static class InstanceHolder {
        private static MembershipListenerRegistry instance = new MembershipListenerRegistry();
    }

    private MembershipListenerRegistry(){
        new Handler(Looper.getMainLooper());
    }

    public static MembershipListenerRegistry getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * A key mapped to null is treated like a missing key and gets a fresh one-element list.
     * Duplicates are detected through equals via contains.
     */
    public void addListener(MembershipType type, MembershipListener listener) {
        if (listenersByType.containsKey(type)) {
            List<MembershipListener> clickListeners = listenersByType.get(type);
            if (clickListeners == null) {
                clickListeners = new ArrayList<>();
                clickListeners.add(listener);
                listenersByType.put(type, clickListeners);
            } else {
                if (!clickListeners.contains(listener)) {
                    clickListeners.add(listener);
                }
            }
        } else {
            List<MembershipListener> clickListeners = new ArrayList<>();
            clickListeners.add(listener);
            listenersByType.put(type, clickListeners);
        }
    }

    /**
     * 移除指定功能下的指定listener
     */
    public void removeListener(MembershipType type, MembershipListener listener) {
        // With no list for the type this is a no-op. A list emptied by removal stays in the map.
        List<MembershipListener> clickListeners = listenersByType.get(type);
        if (clickListeners != null) {
            clickListeners.remove(listener);
        }
    }

    /**
     * 移除 MATERIAL_VIP 功能下的指定listener
     */
    public void removeMaterialVipListener(MembershipListener listener) {
        // Same as removeListener with MATERIAL_VIP as the type.
        final MembershipType type = MembershipType.MATERIAL_VIP;
        List<MembershipListener> clickListeners = listenersByType.get(type);
        if (clickListeners != null) {
            clickListeners.remove(listener);
        }
    }
}
