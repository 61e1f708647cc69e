// Stand-in for the thrift runtime's TStruct: a struct header.
package com.evernote.thrift.protocol;

public final class TStruct {
    public final String name;

    public TStruct(String name) {
        this.name = name;
    }
}
