// Stand-in for the thrift runtime's TSet: a set header (element type, size).
package com.evernote.thrift.protocol;

public final class TSet {
    public final byte elemType;
    public final int size;

    public TSet(byte elemType, int size) {
        this.elemType = elemType;
        this.size = size;
    }
}
