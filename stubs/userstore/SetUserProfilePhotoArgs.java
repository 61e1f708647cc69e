// Stand-in for the maker's user store call arguments of setUserProfilePhoto: the request body UserStoreClient sends.
// Wire form: field 1 authenticationToken, field 2 imageData (in the call's parameter order).
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

/**
 * Only write exists; the Thrift struct it imitates also implements TBase, read, validate, equals
 * and deepCopy, which this stub omits.
 */
public class SetUserProfilePhotoArgs {
    private static final TStruct STRUCT_DESC = new TStruct("setUserProfilePhoto_args");
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField IMAGEDATA_FIELD = new TField("imageData", (byte) 11, (short) 2);

    private final String authenticationToken;
    private final byte[] imageData;

    public SetUserProfilePhotoArgs(String authenticationToken, byte[] imageData) {
        this.authenticationToken = authenticationToken;
        this.imageData = imageData;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            oprot.writeString(authenticationToken);
            oprot.writeFieldEnd();
        }
        if (imageData != null) {
            oprot.writeFieldBegin(IMAGEDATA_FIELD);
            oprot.writeBinary(imageData);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
