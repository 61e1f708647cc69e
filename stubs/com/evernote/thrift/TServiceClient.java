// Stand-in for the thrift runtime's TServiceClient: a generated service client, which exposes the protocol it writes requests to.
package com.evernote.thrift;

import com.evernote.thrift.protocol.TProtocol;

public interface TServiceClient {
    TProtocol getOutputProtocol();
}
