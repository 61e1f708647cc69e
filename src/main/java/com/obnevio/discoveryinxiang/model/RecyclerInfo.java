package com.obnevio.discoveryinxiang.model;

/**
 * A row of the note feeds list: its view type and the item it shows.
 */
public class RecyclerInfo {

    public int type;

    public Object data;
}
