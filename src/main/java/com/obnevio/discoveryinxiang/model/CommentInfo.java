package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

/**
 * Result of a comment action in a public-note detail page, as its script hands it over.
 */
@Keep
public class CommentInfo {

    public CommentInfoStatus status;

    public CommentInfoType type;

    public String comment_count;

    public enum CommentInfoStatus {
        success,
        fail
    }

    public enum CommentInfoType {
        publish_comment,
        delete_comment
    }
}
