package v5;

/** Where a marketing promotion is placed: the promotion card, or the banner at the top. */
public enum LocationConfigType {
    CARD,
    ANDROID_TOP
}
