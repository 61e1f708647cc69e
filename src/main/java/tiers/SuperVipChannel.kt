package tiers

/** The store channel through which the account's super VIP membership was bought. */
class SuperVipChannel
