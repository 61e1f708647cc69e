/*
 * Gson-mapped holder for two string lists read from the keys annotateList and lineList. A field
 * stays null when its key is absent from the JSON.
 */
package com.obnevio.discoveryinxiang.exportnote.bean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class StoreVarEntity {
    @SerializedName("annotateList")
    private List<String> annotateList;

    /**
     * Returns the stored list itself, so changes made by callers change this object.
     */
    public List<String> getAnnotateList() {
        return annotateList;
    }

    public List<String> getLineList() {
        return lineList;
    }

    @SerializedName("lineList")
    private List<String> lineList;

    public void setAnnotateList(List<String> annotateList) {
        this.annotateList = annotateList;
    }

    public void setLineList(List<String> lineList) {
        this.lineList = lineList;
    }
}
