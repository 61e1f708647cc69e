package matching;

/**
 * Possible degree of match.
 */
public enum MatchLevel {
    /**
     * Declared from weakest to strongest, so ordinal order follows match strength.
     */
    NO_MATCH,
    INCONCLUSIVE,
    WEAK_MATCH,
    SOLID_MATCH,
    FULL_MATCH
}
