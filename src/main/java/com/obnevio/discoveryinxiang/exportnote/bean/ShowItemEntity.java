package com.obnevio.discoveryinxiang.exportnote.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One quoted passage of an exported book note: the underlined line, the annotations written on
 * it, and whether its chapter heading is shown above it.
 */
public class ShowItemEntity {

    private String chapterName;
    private ZYBaseEntity lineEntity;
    private final List<ZYBaseEntity> annotateList = new ArrayList<>();
    private boolean showChapterName;

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public ZYBaseEntity getLineEntity() {
        return lineEntity;
    }

    public void setLineEntity(ZYBaseEntity lineEntity) {
        this.lineEntity = lineEntity;
    }

    public List<ZYBaseEntity> getAnnotateList() {
        return annotateList;
    }

    public void addAnnotateList(ZYBaseEntity annotate) {
        annotateList.add(annotate);
    }

    public boolean isShowChapterName() {
        return showChapterName;
    }

    public void setShowChapterName(boolean showChapterName) {
        this.showChapterName = showChapterName;
    }
}
