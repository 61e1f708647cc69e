// Stand-in for the maker's API struct RelatedResultSpec (what findRelatedNotes should return): only the members this tree sets.
// Its one field is 1 maxNotes, left out while unset.
package model;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class RelatedResultSpec implements TBase<RelatedResultSpec> {
    private static final TStruct STRUCT_DESC = new TStruct("RelatedResultSpec");

    private Integer maxNotes;

    public void setMaxNotes(int maxNotes) {
        this.maxNotes = maxNotes;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        TProtocolUtil.skip(iprot, (byte) 12, Integer.MAX_VALUE);
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (maxNotes != null) {
            oprot.writeFieldBegin(new TField("maxNotes", TType.I32, (short) 1));
            oprot.writeI32(maxNotes);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
