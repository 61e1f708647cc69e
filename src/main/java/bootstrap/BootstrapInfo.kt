package bootstrap

/**
 * What the bootstrap step returned: the names of the service profiles offered to this client,
 * in the order the service listed them; null when the answer carried none.
 */
class BootstrapInfo(val profiles: List<String>?)
