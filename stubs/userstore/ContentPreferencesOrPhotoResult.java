// Stand-in for the maker's user store reply of getRelatedContentSourcePreferences, setUserProfilePhoto (one type; the selector says which call's reply it decodes: 0 getRelatedContentSourcePreferences, 1 setUserProfilePhoto).
// Wire form: getRelatedContentSourcePreferences: field 0 preferences, field 1 errorDetail, field 2 userException; setUserProfilePhoto: field 1 userException, field 2 errorDetail, field 3 notFoundException; numbered in the order UserStoreClient checks them. Others skipped.
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

public class ContentPreferencesOrPhotoResult {
    public java.util.List<RelatedContentSourcePreference> preferences;
    public tiers.ErrorDetail errorDetail;
    public tiers.UserException userException;
    public tiers.NotFoundException notFoundException;

    private final int selector;

    /** The first argument is the generated form's initial value slot; UserStoreClient passes null. */
    public ContentPreferencesOrPhotoResult(Object initial, int selector) {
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
                preferences = new java.util.ArrayList<>(list.size);
                for (int i = 0; i < list.size; i++) {
                    RelatedContentSourcePreference item = new RelatedContentSourcePreference();
                    item.read(iprot);
                    preferences.add(item);
                }
                iprot.readListEnd();
            } else if (field.id == 1 && field.type == 12 && selector == 0) {
                errorDetail = new tiers.ErrorDetail();
                errorDetail.read(iprot);
            } else if (field.id == 2 && field.type == 12 && selector == 0) {
                userException = new tiers.UserException();
                userException.read(iprot);
            } else if (field.id == 1 && field.type == 12 && selector == 1) {
                userException = new tiers.UserException();
                userException.read(iprot);
            } else if (field.id == 2 && field.type == 12 && selector == 1) {
                errorDetail = new tiers.ErrorDetail();
                errorDetail.read(iprot);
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
