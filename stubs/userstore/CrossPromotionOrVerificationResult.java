// Stand-in for the maker's user store reply of getCrossPromotionInfo, sendVerificationEmail (one type; the selector says which call's reply it decodes: 0 getCrossPromotionInfo, 1 sendVerificationEmail).
// Wire form: getCrossPromotionInfo: field 0 crossPromotionInfo, field 1 userException, field 2 errorDetail; sendVerificationEmail: field 1 userException, field 2 errorDetail, field 3 notFoundException; numbered in the order UserStoreClient checks them. Others skipped.
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

public class CrossPromotionOrVerificationResult {
    public CrossPromotionInfo crossPromotionInfo;
    public tiers.UserException userException;
    public tiers.ErrorDetail errorDetail;
    public tiers.NotFoundException notFoundException;

    private final int selector;

    /** The first argument is the generated form's initial value slot; UserStoreClient passes null. */
    public CrossPromotionOrVerificationResult(Object initial, int selector) {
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
                crossPromotionInfo = new CrossPromotionInfo();
                crossPromotionInfo.read(iprot);
            } else if (field.id == 1 && field.type == 12 && selector == 0) {
                userException = new tiers.UserException();
                userException.read(iprot);
            } else if (field.id == 2 && field.type == 12 && selector == 0) {
                errorDetail = new tiers.ErrorDetail();
                errorDetail.read(iprot);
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
