// Stand-in for the maker's API struct NoteFilter (which notes a search or related-notes query looks at): only the members this
// tree sets. Its fields are numbered in the order of its setters: 1 timeZone, 2 inactive, 3 emphasized; unset ones are left out.
package model;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class NoteFilter implements TBase<NoteFilter> {
    private static final TStruct STRUCT_DESC = new TStruct("NoteFilter");

    private String timeZone;
    private Boolean inactive;
    private String emphasized;

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setInactive(boolean inactive) {
        this.inactive = inactive;
    }

    public void setEmphasized(String emphasized) {
        this.emphasized = emphasized;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        TProtocolUtil.skip(iprot, (byte) 12, Integer.MAX_VALUE);
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (timeZone != null) {
            oprot.writeFieldBegin(new TField("timeZone", TType.STRING, (short) 1));
            oprot.writeString(timeZone);
            oprot.writeFieldEnd();
        }
        if (inactive != null) {
            oprot.writeFieldBegin(new TField("inactive", TType.BOOL, (short) 2));
            oprot.writeBool(inactive);
            oprot.writeFieldEnd();
        }
        if (emphasized != null) {
            oprot.writeFieldBegin(new TField("emphasized", TType.STRING, (short) 3));
            oprot.writeString(emphasized);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
