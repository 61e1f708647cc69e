// Stand-in for the maker's user store call arguments of updateWorkspace: the request body UserStoreClient sends.
// Wire form: field 1 authenticationToken, field 2 workspace (in the call's parameter order).
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

/**
 * Unlike a Thrift-generated call-arguments struct, which implements TBase and can also read
 * itself, this stub only writes its fields.
 */
public class UpdateWorkspaceArgs {
    private static final TStruct STRUCT_DESC = new TStruct("updateWorkspace_args");
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField WORKSPACE_FIELD = new TField("workspace", (byte) 12, (short) 2);

    private final String authenticationToken;
    private final workspaces.Workspace workspace;

    public UpdateWorkspaceArgs(String authenticationToken, workspaces.Workspace workspace) {
        this.authenticationToken = authenticationToken;
        this.workspace = workspace;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            oprot.writeString(authenticationToken);
            oprot.writeFieldEnd();
        }
        if (workspace != null) {
            oprot.writeFieldBegin(WORKSPACE_FIELD);
            workspace.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
