/*
 * Gson-mapped snapshot of one user's recognition quota for the current period: the allowed amount,
 * the amount used and when the period ends. It only stores these values and derives nothing from
 * them, such as quota minus used (quota 50 with used 12 would leave 38).
 */
package com.obnevio.ocr.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Ocr limit result entity
 */
public class OcrLimitResultBean {
    /**
     * user id
     */
    @SerializedName("uid")
    private int uid;

    /**
     * End time of the current period
     */
    @SerializedName("periodEndTimestamp")
    private long periodEndTimestamp;

    /**
     * Quota limit
     */
    @SerializedName("quota")
    private int quota;

    /**
     * Quota used
     */
    @SerializedName("used")
    private int used;

    /**
     * Returned exactly as received; no unit conversion or time-zone handling happens here.
     */
    public long getPeriodEndTimestamp() {
        return periodEndTimestamp;
    }

    public int getQuota() {
        return quota;
    }

    public int getUid() {
        return uid;
    }

    public int getUsed() {
        return used;
    }

    public void setPeriodEndTimestamp(long periodEndTimestamp) {
        this.periodEndTimestamp = periodEndTimestamp;
    }

    public void setQuota(int quota) {
        this.quota = quota;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUsed(int used) {
        this.used = used;
    }
}
