// Stand-in for the maker's user store call arguments of checkEnabledFeatures: the request body UserStoreClient sends.
// Wire form: field 1 authenticationToken, field 2 features (in the call's parameter order).
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

public class CheckEnabledFeaturesArgs {
    private static final TStruct STRUCT_DESC = new TStruct("checkEnabledFeatures_args");
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField FEATURES_FIELD = new TField("features", (byte) 15, (short) 2);

    private final String authenticationToken;
    private final java.util.List<Feature> features;

    public CheckEnabledFeaturesArgs(String authenticationToken, java.util.List<Feature> features) {
        this.authenticationToken = authenticationToken;
        this.features = features;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            oprot.writeString(authenticationToken);
            oprot.writeFieldEnd();
        }
        if (features != null) {
            oprot.writeFieldBegin(FEATURES_FIELD);
            oprot.writeListBegin(new TList((byte) 12, features.size()));
            for (Feature item : features) {
                item.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
