// Stand-in for the maker's user store call arguments of leaveWorkspace: the request body UserStoreClient sends.
// Wire form: field 1 authenticationToken, field 2 workspaceGuid (in the call's parameter order).
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

/**
 * Unlike a Thrift-generated args class, it can only be written: no read method, setters, isSet
 * checks or equality exist here.
 */
public class LeaveWorkspaceArgs {
    private static final TStruct STRUCT_DESC = new TStruct("leaveWorkspace_args");
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField WORKSPACEGUID_FIELD = new TField("workspaceGuid", (byte) 11, (short) 2);

    private final String authenticationToken;
    private final String workspaceGuid;

    public LeaveWorkspaceArgs(String authenticationToken, String workspaceGuid) {
        this.authenticationToken = authenticationToken;
        this.workspaceGuid = workspaceGuid;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            oprot.writeString(authenticationToken);
            oprot.writeFieldEnd();
        }
        if (workspaceGuid != null) {
            oprot.writeFieldBegin(WORKSPACEGUID_FIELD);
            oprot.writeString(workspaceGuid);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
