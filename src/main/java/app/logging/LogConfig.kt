package app.logging

/**
 * Has no members of its own; its companion serves as the directory-creation lock.
 */
abstract class LogConfig {

    // The companion is the lock for creating the log directory.
    companion object
}
