// Stand-in for the maker's user store reply of getMessageInvitation, setOAuthCredential (one type; the selector says which call's reply it decodes: 0 getMessageInvitation, 1 setOAuthCredential).
// Wire form: getMessageInvitation: field 0 invitation, field 1 errorDetail, field 2 notFoundException, field 3 userException; setOAuthCredential: field 0 credential, field 1 errorDetail, field 2 userException, field 3 notFoundException; numbered in the order UserStoreClient checks them. Others skipped.
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

public class InvitationOrCredentialResult {
    public MessageInvitation invitation;
    public tiers.ErrorDetail errorDetail;
    public tiers.NotFoundException notFoundException;
    public tiers.UserException userException;
    public OAuthCredential credential;

    private final int selector;

    /** The first argument is the generated form's initial value slot; UserStoreClient passes null. */
    public InvitationOrCredentialResult(Object initial, int selector) {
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
                invitation = new MessageInvitation();
                invitation.read(iprot);
            } else if (field.id == 1 && field.type == 12 && selector == 0) {
                errorDetail = new tiers.ErrorDetail();
                errorDetail.read(iprot);
            } else if (field.id == 2 && field.type == 12 && selector == 0) {
                notFoundException = new tiers.NotFoundException();
                notFoundException.read(iprot);
            } else if (field.id == 3 && field.type == 12 && selector == 0) {
                userException = new tiers.UserException();
                userException.read(iprot);
            } else if (field.id == 0 && field.type == 12 && selector == 1) {
                credential = new OAuthCredential();
                credential.read(iprot);
            } else if (field.id == 1 && field.type == 12 && selector == 1) {
                errorDetail = new tiers.ErrorDetail();
                errorDetail.read(iprot);
            } else if (field.id == 2 && field.type == 12 && selector == 1) {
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
