package session

/**
 * The state of an account's session with the service, as AppAccountInfo keeps it: a subclass sets it
 * once the session is known, and an account without a session (the no-op account info) reports null.
 */
class SessionState
