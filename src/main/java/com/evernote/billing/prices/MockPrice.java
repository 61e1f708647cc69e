package com.evernote.billing.prices;

import androidx.annotation.NonNull;

/**
 * A fixed price for the mock billing screen, given as its text (such as "$1.99").
 */
public class MockPrice extends Price {

    public MockPrice(@NonNull String priceString) {
        super(priceString);
    }
}
