/*
 * Banner model for the note feed, carrying mobile and desktop image URLs, a URL, a deep link, a
 * display order and a type compared against the TYPE_ constants.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

@Keep
public class NoteFeedsBannerInfo {

    public static final int TYPE_OFFICIAL_NOTEBOOK = 1;

    public static final int TYPE_NOTE = 2;

    public static final int TYPE_TOPIC = 3;

    /**
     * TYPE_URL is 0, which is also the int default, so a banner whose type was never set reads as
     * TYPE_URL.
     */
    public static final int TYPE_URL = 0;

    public static final int TYPE_DEEPLINK = 4;

    public int id;

    public String imageUrlMobile;

    public String imageUrlDesktop;

    public int type;

    public String url;

    public String deepLink;

    public int showOrder;

    public boolean isTrackEd;
}
