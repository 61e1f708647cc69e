package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * Paging cursor of the discovery services: an empty pageBreak means there is no next page.
 */
@Keep
public class NotePagination implements Serializable {

    public int pageSize;

    public String pageBreak;
}
