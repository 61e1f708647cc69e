// Stand-in for the maker's user store call arguments of fetchPromotionList: the request body UserStoreClient sends.
// Wire form: field 1 request, a struct of authToken (1), deviceIdentifier (2), userAgent (3) and version (4), in the
// order MarketingPromotions sets them.
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

public class FetchPromotionListArgs {
    private static final TStruct STRUCT_DESC = new TStruct("fetchPromotionList_args");
    private static final TField REQUEST_FIELD = new TField("request", (byte) 12, (short) 1);
    private static final TStruct REQUEST_DESC = new TStruct("PromotionListRequest");

    private final w5.PromotionListRequest request;

    public FetchPromotionListArgs(w5.PromotionListRequest request) {
        this.request = request;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (request != null) {
            oprot.writeFieldBegin(REQUEST_FIELD);
            oprot.writeStructBegin(REQUEST_DESC);
            writeString(oprot, "authToken", 1, request.getAuthToken());
            writeString(oprot, "deviceIdentifier", 2, request.getDeviceIdentifier());
            writeString(oprot, "userAgent", 3, request.getUserAgent());
            writeString(oprot, "version", 4, request.getVersion());
            oprot.writeFieldStop();
            oprot.writeStructEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    private static void writeString(TProtocol oprot, String name, int id, String value) throws TException {
        if (value != null) {
            oprot.writeFieldBegin(new TField(name, (byte) 11, (short) id));
            oprot.writeString(value);
            oprot.writeFieldEnd();
        }
    }
}
