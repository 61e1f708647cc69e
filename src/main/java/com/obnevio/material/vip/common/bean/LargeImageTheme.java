package com.obnevio.material.vip.common.bean;

/**
 * Content of a sharing-theme material (long-image themes).
 */
public class LargeImageTheme {
    public String thumbnail;
}
