package com.evernote.cardscan;

/** One field the card scanner read: its text and where it sits on the card (box, orientation, weight). */
public class CardscanFieldInfo {
    public String value;
    public int x;
    public int y;
    public int width;
    public int height;
    public int orientation;
    public int weight;
}
