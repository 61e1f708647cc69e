package com.obnevio.library.bean;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * A material of the user's library: one row of the library_data table, and the metadata the
 * material service sends and receives (Gson maps the JSON keys to these field names).
 */
public class Material implements Serializable {

    public int id;
    public String materialId;
    public String name;
    public String resourceHash;
    public long resourceSize;
    public long audioLength;
    public long videoLength;
    public String mime;
    public String extension;
    public long createTime;
    public long updateTime;
    public long clientUpdateTime;
    public long syncTime;
    /** Server operation id (see {@link Operation#getId()}). */
    public int status;
    /** Pending local operation worked out from syncTime and active; not sent to the server. */
    public transient Operation operation;
    public int syncState;
    public boolean active;
    public boolean dirty;
    public boolean hasLocalFile;
    public boolean hasDirtyFile;
    public String localFilePath;
    public String localCoverImagePath;
    public transient Uri fileUri;
    public String accountId;
    public String content;
    public int transferType;
    public int translateState;
    public List<Integer> mark;
    public int source;
    public transient boolean selected;

    public String getExtension() {
        return extension;
    }

    public int getSyncState() {
        return syncState;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public boolean isHasLocalFile() {
        return hasLocalFile;
    }

    public void setHasLocalFile(boolean hasLocalFile) {
        this.hasLocalFile = hasLocalFile;
    }

    public boolean isHasDirtyFile() {
        return hasDirtyFile;
    }

    public void setHasDirtyFile(boolean hasDirtyFile) {
        this.hasDirtyFile = hasDirtyFile;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The name with its extension, as shown in the list: "report.pdf". */
    public String getFullName() {
        return TextUtils.isEmpty(extension) ? name : name + "." + extension;
    }

    @Override
    public String toString() {
        return "Material{materialId=" + materialId + ", name=" + name + ", extension=" + extension
                + ", mime=" + mime + ", resourceSize=" + resourceSize + ", syncState=" + syncState
                + ", active=" + active + ", dirty=" + dirty + ", hasLocalFile=" + hasLocalFile
                + ", localFilePath=" + localFilePath + "}";
    }
}
