/*
 * Feed configuration whose numeric fields start at 6, 6 and 3, while the interest tag list starts
 * null.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * 类作用: 印象花园的配置项
 */
@Keep
public class EverhubConfig {
    public int cardHolderInterval = 6;
    public int stickNoteSize = 6;
    public int curriculumInterval = 3; // 课程区间
    public List<String> tagOfInterestOption; // 兴趣标签列表
}
