// Stand-in for the maker's user store call arguments of getConfigValuesAsJSON: the request body UserStoreClient sends.
// Wire form: field 1 authenticationToken, field 2 configKeys (in the call's parameter order).
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

public class GetConfigValuesAsJsonArgs {
    private static final TStruct STRUCT_DESC = new TStruct("getConfigValuesAsJSON_args");
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField CONFIGKEYS_FIELD = new TField("configKeys", (byte) 12, (short) 2);

    private final String authenticationToken;
    private final ConfigValuesQuery configKeys;

    public GetConfigValuesAsJsonArgs(String authenticationToken, ConfigValuesQuery configKeys) {
        this.authenticationToken = authenticationToken;
        this.configKeys = configKeys;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            oprot.writeString(authenticationToken);
            oprot.writeFieldEnd();
        }
        if (configKeys != null) {
            oprot.writeFieldBegin(CONFIGKEYS_FIELD);
            configKeys.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
