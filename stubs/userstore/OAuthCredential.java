// Stand-in for the maker's API struct OAuthCredential (an OAuth credential kept for the user). The app reads and sets none of its fields, so
// none are written and every field of a received one is skipped.
package userstore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

public class OAuthCredential implements TBase<OAuthCredential> {
    private static final TStruct STRUCT_DESC = new TStruct("OAuthCredential");

    @Override
    public void read(TProtocol iprot) throws TException {
        TProtocolUtil.skip(iprot, (byte) 12, Integer.MAX_VALUE);
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
