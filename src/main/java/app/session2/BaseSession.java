package app.session2;

import ki.ElementMap;
import ki.ElementType2;
import ki.Node2;
import ki.NodeList;
import oi.NodeHolder;
import oi.SessionHelper;

public abstract class BaseSession implements NodeHolder {

    private final ElementMap dataStore;
    private SessionHelper cachedHelper = null;

    public BaseSession() {
        this.dataStore = new ElementMap();
    }

    public BaseSession(ElementMap dataStore) {
        this.dataStore = dataStore;
    }

    @Override
    public Node2 getNode() {
        return dataStore;
    }

    /**
     * Built once from the HELPER entry and then cached; while that entry is missing this returns
     * null and tries again on the next call.
     */
    public SessionHelper getHelper() {
        if (cachedHelper == null) {
            NodeList nodeList = (NodeList) dataStore.getItem(ElementType2.HELPER);
            if (nodeList != null) {
                cachedHelper = new SessionHelper(nodeList);
            }
        }
        return cachedHelper;
    }
}
