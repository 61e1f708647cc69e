package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * A card group of the recommend feed: a titled row of cards, loaded by CardHolderId when the feed
 * sends it without cards.
 */
@Keep
public class CardGroupInfo implements Serializable {

    public int CardHolderId;

    public String name;

    public int type; // 1:普通笔记 2:专辑

    public List<EverhubCardItem> card;
}
