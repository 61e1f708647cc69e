// Stand-in for the maker's user store call arguments of createWorkspace: the request body UserStoreClient
// sends. Wire form: field 1 authenticationToken (string), field 2 workspace (struct workspaces.Workspace).
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;

public class CreateWorkspaceArgs {
    private static final TStruct STRUCT_DESC = new TStruct("createWorkspace_args");
    private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField WORKSPACE_FIELD = new TField("workspace", (byte) 12, (short) 2);

    private final String authenticationToken;
    private final workspaces.Workspace workspace;

    public CreateWorkspaceArgs(String authenticationToken, workspaces.Workspace workspace) {
        this.authenticationToken = authenticationToken;
        this.workspace = workspace;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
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
