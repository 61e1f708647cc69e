package com.evernote.ui;

/**
 * The account tiers the upgrade screens offer, in ascending order; the value is 1-based.
 */
public enum UserTier {
    BASIC(1),
    PLUS(2),
    PREMIUM(3),
    PRO(4);

    private final int value;

    UserTier(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
