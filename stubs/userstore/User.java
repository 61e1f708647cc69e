// Stand-in for the maker's user store user type (the reply of UserStoreClient.fetchUser), holding only what
// callers read: uploaded, the bytes the user has uploaded this period, serviceLevel, the value of the user's
// tiers.ServiceLevel, accountLimits, the limits of the user's level (sizes, counts), and created, when the account was
// registered (ms since the epoch). Wire form: field 1 uploaded (i64), field 2 serviceLevel (i32), field 3 accountLimits
// (struct), field 4 created (i64); other fields skipped.
package userstore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

public class User {
    private long uploaded;
    private int serviceLevel;
    private tiers.AccountLimits accountLimits;
    private long created;

    public long getUploaded() {
        return uploaded;
    }

    public int getServiceLevel() {
        return serviceLevel;
    }

    public tiers.AccountLimits getAccountLimits() {
        return accountLimits;
    }

    public long getCreated() {
        return created;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            if (field.id == 1 && field.type == 10) {
                uploaded = iprot.readI64();
            } else if (field.id == 2 && field.type == 8) {
                serviceLevel = iprot.readI32();
            } else if (field.id == 3 && field.type == 12) {
                accountLimits = new tiers.AccountLimits();
                accountLimits.read(iprot);
            } else if (field.id == 4 && field.type == 10) {
                created = iprot.readI64();
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }
}
