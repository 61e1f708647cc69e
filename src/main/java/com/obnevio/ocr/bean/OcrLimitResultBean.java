package com.obnevio.ocr.bean;

import oe.a_2;

/**
 * Ocr limit result entity
 */
public class OcrLimitResultBean {
    /**
     * user id
     */
    @a_2("uid")
    private int uid;

    /**
     * End time of the current period
     */
    @a_2("periodEndTimestamp")
    private long periodEndTimestamp;

    /**
     * Quota limit
     */
    @a_2("quota")
    private int quota;

    /**
     * Quota used
     */
    @a_2("used")
    private int used;

    public long getPeriodEndTimestamp() {
        return periodEndTimestamp;
    }

    public int getQuota() {
        return quota;
    }

    public int getUid() {
        return uid;
    }

    /**
     * Stored as given. Nothing here keeps used within quota, so anything derived from the two must
     * handle used above quota.
     */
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
