package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The hot tags shown on the search page.
 */
@Keep
public class PopTagList {

    public List<TagInfo> hotTagDetail;
}
