// Stand-in for the maker's user store reply of fetchPromotionList.
// Wire form: field 0 success (a list of promotion structs), field 1 errorDetail, field 2 notFoundException, field 3
// userException; numbered in the order UserStoreClient checks them. A promotion's string fields are numbered in
// PromotionItem's field order: pid (1), url, eventLabel, backGroundColor, dueDate, pageBannerUrl, pageBannerX2Url,
// darkModePageBannerUrl, darkModePageBannerX2Url, darkModebackGroundColor (10). Others skipped.
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

public class FetchPromotionListResult {
    public java.util.List<w5.PromotionItem> success;
    public tiers.ErrorDetail errorDetail;
    public tiers.NotFoundException notFoundException;
    public tiers.UserException userException;

    /** The first argument is the generated form's initial value slot; UserStoreClient passes null. */
    public FetchPromotionListResult(Object initial) {
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            if (field.id == 0 && field.type == 15) {
                TList list = iprot.readListBegin();
                success = new java.util.ArrayList<>(list.size);
                for (int i = 0; i < list.size; i++) {
                    success.add(readItem(iprot));
                }
                iprot.readListEnd();
            } else if (field.id == 1 && field.type == 12) {
                errorDetail = new tiers.ErrorDetail();
                errorDetail.read(iprot);
            } else if (field.id == 2 && field.type == 12) {
                notFoundException = new tiers.NotFoundException();
                notFoundException.read(iprot);
            } else if (field.id == 3 && field.type == 12) {
                userException = new tiers.UserException();
                userException.read(iprot);
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    private static w5.PromotionItem readItem(TProtocol iprot) throws TException {
        w5.PromotionItem item = new w5.PromotionItem();
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            if (field.type != 11 || field.id < 1 || field.id > 10) {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            } else {
                String value = iprot.readString();
                switch (field.id) {
                    case 1: item.setPid(value); break;
                    case 2: item.setUrl(value); break;
                    case 3: item.setEventLabel(value); break;
                    case 4: item.setBackGroundColor(value); break;
                    case 5: item.setDueDate(value); break;
                    case 6: item.setPageBannerUrl(value); break;
                    case 7: item.setPageBannerX2Url(value); break;
                    case 8: item.setDarkModePageBannerUrl(value); break;
                    case 9: item.setDarkModePageBannerX2Url(value); break;
                    default: item.setDarkModebackGroundColor(value); break;
                }
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        return item;
    }
}
