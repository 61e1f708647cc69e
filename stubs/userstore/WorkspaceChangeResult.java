// Stand-in for the maker's user store reply of createWorkspace and leaveWorkspace (one type, the selector
// says which call's reply it decodes: 0 createWorkspace, 1 leaveWorkspace). Wire form: field 0 the created
// workspace (struct, createWorkspace only), field 1 errorDetail, field 2 userException, field 3
// notFoundException (leaveWorkspace only); numbered in the order UserStoreClient checks them. Others skipped.
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

public class WorkspaceChangeResult {
    public workspaces.Workspace workspace;
    public tiers.ErrorDetail errorDetail;
    public tiers.UserException userException;
    public tiers.NotFoundException notFoundException;

    private final int selector;

    public WorkspaceChangeResult(workspaces.Workspace workspace, int selector) {
        this.workspace = workspace;
        this.selector = selector;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            if (field.id == 0 && field.type == 12 && selector == 0) {
                workspace = new workspaces.Workspace();
                workspace.read(iprot);
            } else if (field.id == 1 && field.type == 12) {
                errorDetail = new tiers.ErrorDetail();
                errorDetail.read(iprot);
            } else if (field.id == 2 && field.type == 12) {
                userException = new tiers.UserException();
                userException.read(iprot);
            } else if (field.id == 3 && field.type == 12 && selector == 1) {
                notFoundException = new tiers.NotFoundException();
                notFoundException.read(iprot);
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }
}
