package tiers

/** The unit of an account value the account info may carry (passed through, not read). */
class UnitType
