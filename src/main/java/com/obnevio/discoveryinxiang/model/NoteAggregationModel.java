package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * One page of a category's note aggregation, with the category's header image.
 */
@Keep
public class NoteAggregationModel {

    public String categoryName;

    public String imgUrlMobile;

    public boolean hasMoreNote;

    public List<NoteFeedsItem> categoryNoteSnapshotReply;
}
