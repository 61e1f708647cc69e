// Stand-in for the thrift runtime's TList: a list header (element type, size).
package com.evernote.thrift.protocol;

public final class TList {
    public final byte elemType;
    public final int size;

    public TList(byte elemType, int size) {
        this.elemType = elemType;
        this.size = size;
    }
}
