package com.obnevio.material.vip.common.bean;

/**
 * Content of a sharing-watermark material.
 */
public class LargeImageWaterMark {
}
