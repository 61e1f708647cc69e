/*
 * Nests the notebooks found by the lookup under data, next to the HTTP status, code and message
 * held by the base class. A caller reads getData().getNotebookList(), then each notebook's guid
 * and type.
 */
package com.obnevio.discoveryinxiang.net.bean;

import java.util.List;

/**
 * Result of looking up the user's special notebooks of a type.
 */
public class ZYNetQueryBean extends ZYNetBaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<ZYNotebookBean> notebookList;

        public List<ZYNotebookBean> getNotebookList() {
            return notebookList;
        }
    }

    /**
     * One notebook matched by the query, with its guid and its type.
     */
    public static class ZYNotebookBean {

        private String guid;
        private int type;

        public String getGuid() {
            return guid;
        }

        public int getType() {
            return type;
        }
    }
}
