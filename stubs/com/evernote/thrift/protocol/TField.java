// Stand-in for the thrift runtime's TField: a field header (name, wire type, id).
package com.evernote.thrift.protocol;

public class TField {
    public final String name;
    public final byte type;
    public final short id;

    public TField() {
        this("", TType.STOP, (short) 0);
    }

    public TField(String name, byte type, short id) {
        this.name = name;
        this.type = type;
        this.id = id;
    }
}
