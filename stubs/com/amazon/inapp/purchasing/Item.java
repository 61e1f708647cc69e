// Stand-in for the Amazon In-App Purchasing Item: here only its item types.
package com.amazon.inapp.purchasing;

public final class Item {
    public enum ItemType { CONSUMABLE, ENTITLED, SUBSCRIPTION }

    private Item() {
    }
}
