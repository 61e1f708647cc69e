package com.obnevio.material.vip.common.bean;

import java.util.Map;

/**
 * One library material as the server sends it and as material_table stores it; entity is the
 * content JSON parsed to the group's own class (CloudFont, LargeImageTheme, ...). downloading and
 * downloadProgress are local state only.
 */
public class MaterialVip<T> {
    public int id;
    public String title;
    public int materialType;
    public int price;
    public String description;
    public String thumbnailUrl;
    public int usingLimit;
    public String content;
    public int materialSource;
    public String version;
    public String productCode;
    public int status;
    public int purchaseType;
    public int serviceLevel;
    public String assetFormat;
    public int publishId;
    public String materialCode;
    public Map<Integer, Integer> userLimitMap;
    public String extra;
    public boolean hasPurchase;
    public transient T entity;
    public transient boolean downloading;
    public transient float downloadProgress;

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }
}
