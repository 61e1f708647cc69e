// Stand-in for the maker's API struct TsdEligibility (the reply of getTsdEligibility): whether to show the tier upsell
// dialog, its kind, look and timings, and how long (ms) the answer holds. Fields are numbered 1.. in the order of
// userstore.TsdEligibilityResult, which the session turns it into; enums travel as i32, the timings as a set of i32.
// Only read: the app never sends one.
package userstore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TStruct;

import java.util.HashSet;
import java.util.Set;

public class TsdEligibility implements TBase<TsdEligibility> {
    private static final TStruct STRUCT_DESC = new TStruct("TsdEligibility");

    public boolean shouldShowTsd;
    public Integer tsdType;
    public Integer tsdVariation;
    public Set<Integer> tsdTiming;
    public Long timeToLive;

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            if (field.id == 1 && field.type == 2) {
                shouldShowTsd = iprot.readBool();
            } else if (field.id == 2 && field.type == 8) {
                tsdType = iprot.readI32();
            } else if (field.id == 3 && field.type == 8) {
                tsdVariation = iprot.readI32();
            } else if (field.id == 4 && field.type == 14) {
                TSet set = iprot.readSetBegin();
                tsdTiming = new HashSet<>();
                for (int i = 0; i < set.size; i++) {
                    tsdTiming.add(iprot.readI32());
                }
                iprot.readSetEnd();
            } else if (field.id == 5 && field.type == 10) {
                timeToLive = iprot.readI64();
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
