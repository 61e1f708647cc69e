// Stand-in for the maker's API struct RelatedQuery (what findRelatedNotes looks for related content to): only the members this
// tree sets. Its fields are numbered in the order of its setters: 1 plainText, 2 filter; unset ones are left out.
package model;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class RelatedQuery implements TBase<RelatedQuery> {
    private static final TStruct STRUCT_DESC = new TStruct("RelatedQuery");

    private String plainText;
    private NoteFilter filter;

    public void setPlainText(String plainText) {
        this.plainText = plainText;
    }

    public void setFilter(NoteFilter filter) {
        this.filter = filter;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        TProtocolUtil.skip(iprot, (byte) 12, Integer.MAX_VALUE);
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (plainText != null) {
            oprot.writeFieldBegin(new TField("plainText", TType.STRING, (short) 1));
            oprot.writeString(plainText);
            oprot.writeFieldEnd();
        }
        if (filter != null) {
            oprot.writeFieldBegin(new TField("filter", TType.STRUCT, (short) 2));
            filter.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
