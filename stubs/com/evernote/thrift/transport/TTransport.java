// Stand-in for the thrift runtime's TTransport: the byte channel under a TProtocol.
package com.evernote.thrift.transport;

public abstract class TTransport {
    public abstract boolean isOpen();

    public abstract void open() throws TTransportException;

    public abstract void close();

    public abstract int read(byte[] buf, int off, int len) throws TTransportException;

    public int readAll(byte[] buf, int off, int len) throws TTransportException {
        int got = 0;
        while (got < len) {
            int ret = read(buf, off + got, len - got);
            if (ret <= 0) {
                throw new TTransportException(TTransportException.END_OF_FILE,
                        "Cannot read. Remote side has closed. Tried to read " + len + " bytes, but only got " + got + " bytes.");
            }
            got += ret;
        }
        return got;
    }

    public void write(byte[] buf) throws TTransportException {
        write(buf, 0, buf.length);
    }

    public abstract void write(byte[] buf, int off, int len) throws TTransportException;

    public void flush() throws TTransportException {
    }
}
