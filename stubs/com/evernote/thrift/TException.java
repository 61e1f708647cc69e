// Stand-in for the thrift runtime's TException: the base of every thrift error.
package com.evernote.thrift;

public class TException extends Exception {
    public TException() {
    }

    public TException(String message) {
        super(message);
    }

    public TException(Throwable cause) {
        super(cause);
    }

    public TException(String message, Throwable cause) {
        super(message, cause);
    }
}
