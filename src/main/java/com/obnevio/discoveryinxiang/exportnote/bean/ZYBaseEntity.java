/*
 * Gson-mapped annotation or line record with a chapter name, remark, source key, summary and time,
 * identified by the inherited uniquecheck. equals is overridden to compare only uniquecheck. The
 * base hashCode, which also uses only uniquecheck, is kept, so equal records hash alike. toString
 * adds nothing beyond the inherited default.
 */
package com.obnevio.discoveryinxiang.exportnote.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class ZYBaseEntity extends StoreBaseEntity {

    @SerializedName("chapterName")
    private String chapterName;
    @SerializedName("remark")
    private String remark;
    @SerializedName("sourceUnique")
    private String sourceUnique;
    @SerializedName("summary")
    private String summary;
    /**
     * A primitive long, so it stays 0 when the JSON has no time key.
     */
    @SerializedName("time")
    private long time;

    public String getChapterName() {
        return chapterName;
    }

    public String getRemark() {
        return remark;
    }

    public String getSourceUnique() {
        return sourceUnique;
    }

    public String getSummary() {
        return summary;
    }

    public long getTime() {
        return time;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSourceUnique(String sourceUnique) {
        this.sourceUnique = sourceUnique;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @NonNull
    @Override
    public String toString() {
        // Neither this class nor StoreBaseEntity overrides toString, so this returns the class
        // name and hash, not field values.
        return super.toString();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        //如果对象相同，直接返回true
        if (this == obj) {
            return true;
        }
        // Only another ZYBaseEntity or a subclass can be equal to this object.
        if (!(obj instanceof ZYBaseEntity)) {
            return false;
        }
        ZYBaseEntity objB = (ZYBaseEntity) obj;
        // uniquecheck must be non-null on this object because it is dereferenced directly. A null
        // key on the other object makes String.equals return false.
        return uniquecheck.equals(objB.getUniquecheck());

    }
}
