// Stand-in for the maker's user store reply of checkEnabledFeatures, getTsdEligibility, updateWorkspace (one type; the selector says which call's reply it decodes: 0 checkEnabledFeatures, 1 getTsdEligibility, 2 updateWorkspace).
// Wire form: checkEnabledFeatures: field 0 enabledFeatures, field 1 userException, field 2 notFoundException, field 3 errorDetail; getTsdEligibility: field 0 tsdEligibility, field 1 errorDetail, field 2 userException, field 3 notFoundException; updateWorkspace: field 0 workspace, field 1 errorDetail, field 2 userException, field 3 notFoundException; numbered in the order UserStoreClient checks them. Others skipped.
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

public class FeaturesEligibilityOrWorkspaceResult {
    public java.util.List<FeatureAvailability> enabledFeatures;
    public tiers.UserException userException;
    public tiers.NotFoundException notFoundException;
    public tiers.ErrorDetail errorDetail;
    public TsdEligibility tsdEligibility;
    public workspaces.Workspace workspace;

    private final int selector;

    /** The first argument is the generated form's initial value slot; UserStoreClient passes null. */
    public FeaturesEligibilityOrWorkspaceResult(Object initial, int selector) {
        this.selector = selector;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            if (field.id == 0 && field.type == 15 && selector == 0) {
                TList list = iprot.readListBegin();
                enabledFeatures = new java.util.ArrayList<>(list.size);
                for (int i = 0; i < list.size; i++) {
                    FeatureAvailability item = new FeatureAvailability();
                    item.read(iprot);
                    enabledFeatures.add(item);
                }
                iprot.readListEnd();
            } else if (field.id == 1 && field.type == 12 && selector == 0) {
                userException = new tiers.UserException();
                userException.read(iprot);
            } else if (field.id == 2 && field.type == 12 && selector == 0) {
                notFoundException = new tiers.NotFoundException();
                notFoundException.read(iprot);
            } else if (field.id == 3 && field.type == 12 && selector == 0) {
                errorDetail = new tiers.ErrorDetail();
                errorDetail.read(iprot);
            } else if (field.id == 0 && field.type == 12 && selector == 1) {
                tsdEligibility = new TsdEligibility();
                tsdEligibility.read(iprot);
            } else if (field.id == 1 && field.type == 12 && selector == 1) {
                errorDetail = new tiers.ErrorDetail();
                errorDetail.read(iprot);
            } else if (field.id == 2 && field.type == 12 && selector == 1) {
                userException = new tiers.UserException();
                userException.read(iprot);
            } else if (field.id == 3 && field.type == 12 && selector == 1) {
                notFoundException = new tiers.NotFoundException();
                notFoundException.read(iprot);
            } else if (field.id == 0 && field.type == 12 && selector == 2) {
                workspace = new workspaces.Workspace();
                workspace.read(iprot);
            } else if (field.id == 1 && field.type == 12 && selector == 2) {
                errorDetail = new tiers.ErrorDetail();
                errorDetail.read(iprot);
            } else if (field.id == 2 && field.type == 12 && selector == 2) {
                userException = new tiers.UserException();
                userException.read(iprot);
            } else if (field.id == 3 && field.type == 12 && selector == 2) {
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
