package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

/**
 * A hot tag: its name and icon.
 */
@Keep
public class TagInfo {

    public String name;

    public String iconUrl;
}
