// Stand-in for the maker's user store reply of getScopedGoogleOAuthCredential, updateNoteIfUsnMatches (one type; the selector says which call's reply it decodes: 0 getScopedGoogleOAuthCredential, 1 updateNoteIfUsnMatches).
// Wire form: getScopedGoogleOAuthCredential: field 0 credential, field 1 errorDetail, field 2 notFoundException, field 3 userException; updateNoteIfUsnMatches: field 0 noteUpdate, field 1 errorDetail, field 2 userException, field 3 notFoundException; numbered in the order UserStoreClient checks them. Others skipped.
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import model.UsnMatchResult;

public class ScopedCredentialOrNoteUpdateResult {
    public OAuthCredential credential;
    public tiers.ErrorDetail errorDetail;
    public tiers.NotFoundException notFoundException;
    public tiers.UserException userException;
    public UsnMatchResult noteUpdate;

    private final int selector;

    /** The first argument is the generated form's initial value slot; UserStoreClient passes null. */
    public ScopedCredentialOrNoteUpdateResult(Object initial, int selector) {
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
                credential = new OAuthCredential();
                credential.read(iprot);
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
                noteUpdate = new UsnMatchResult();
                noteUpdate.read(iprot);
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
