// Stand-in for the thrift runtime's TMap: a map header (key type, value type, size).
package com.evernote.thrift.protocol;

public final class TMap {
    public final byte keyType;
    public final byte valueType;
    public final int size;

    public TMap(byte keyType, byte valueType, int size) {
        this.keyType = keyType;
        this.valueType = valueType;
        this.size = size;
    }
}
