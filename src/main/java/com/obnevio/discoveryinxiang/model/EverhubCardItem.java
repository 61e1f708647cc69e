/*
 * A card item that can be serialized. hadTrack is transient, so neither Java serialization nor
 * Gson carries it, and a deserialized card starts with it false.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * One card of a card group.
 */
@Keep
public class EverhubCardItem implements Serializable {

    public int cardId;

    public int cardType; // 2:大学课程

    public int jumpId;

    public String url;

    public String title;

    public String imageUrlMobile;

    public String userNickname;

    public int likedCounter;

    public int savedCounter;

    public transient boolean hadTrack; // 已上报曝光
}
