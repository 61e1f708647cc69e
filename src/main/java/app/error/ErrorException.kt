/*
 * An exception that carries only the message given to Exception.
 */
package app.error

class ErrorException(errorMsg: String) : Exception(errorMsg) {}
