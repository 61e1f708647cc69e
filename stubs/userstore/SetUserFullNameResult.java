// Stand-in for the maker's user store reply of setUserFullName.
// Wire form: field 1 userException, field 2 errorDetail, field 3 notFoundException; numbered in the order UserStoreClient checks them. Others skipped.
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

public class SetUserFullNameResult {
    public tiers.UserException userException;
    public tiers.ErrorDetail errorDetail;
    public tiers.NotFoundException notFoundException;

    /** The first argument is the generated form's initial value slot; UserStoreClient passes null. */
    public SetUserFullNameResult(Object initial) {
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            if (field.id == 1 && field.type == 12) {
                userException = new tiers.UserException();
                userException.read(iprot);
            } else if (field.id == 2 && field.type == 12) {
                errorDetail = new tiers.ErrorDetail();
                errorDetail.read(iprot);
            } else if (field.id == 3 && field.type == 12) {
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
