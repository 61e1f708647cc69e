package com.obnevio.discoveryinxiang.ui.flexbox;

/** The layout params of an item in a flex layout: the margins a line's bounds take in. */
public interface FlexItem {

    int getMarginLeft();

    int getMarginTop();

    int getMarginRight();

    int getMarginBottom();
}
