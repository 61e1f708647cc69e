package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * One page of public-note search hits.
 */
@Keep
public class EverhubSearchResultModel {

    public boolean hasMore;

    public List<SearchResultNoteInfo> hitBlogNote;
}
