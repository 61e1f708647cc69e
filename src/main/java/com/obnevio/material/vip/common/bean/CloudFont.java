package com.obnevio.material.vip.common.bean;

/**
 * Content of a cloud font material: the font package to download and its example images for the
 * light and the dark theme.
 */
public class CloudFont {
    public String wordFormPackage;
    public String wordFormExample;
    public String wordFormBlackExample;
}
