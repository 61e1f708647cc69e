// Stand-in for the thrift runtime's TBase: a struct that reads itself from and writes itself to a TProtocol.
package com.evernote.thrift;

import com.evernote.thrift.protocol.TProtocol;

public interface TBase<T extends TBase<?>> {
    void read(TProtocol iprot) throws TException;

    void write(TProtocol oprot) throws TException;
}
