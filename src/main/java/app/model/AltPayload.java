/*
 * Reads one Thrift struct into a map from field id to decoded value, looping over field headers
 * until the STOP marker. Calling read again adds to the same map, and a repeated field id replaces
 * the earlier value.
 */
package app.model;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.HashMap;
import java.util.Map;

/**
 * The tag-2 result struct of TaggedUnionAlt, kept as read: the value of each scalar field (bool,
 * byte, i16, i32, i64, double, string) under its field id. Nested structs and collections are
 * skipped.
 */
class AltPayload {
    /**
     * Values are boxed by wire type (Boolean, Byte, Short, Integer, Long, Double or String), so
     * readers must cast according to the field's type.
     */
    private final Map<Short, Object> fields = new HashMap<>();

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.type) {
                case TType.BOOL:
                    fields.put(field.id, iprot.readBool());
                    break;
                case TType.BYTE:
                    fields.put(field.id, iprot.readByte());
                    break;
                case TType.I16:
                    fields.put(field.id, iprot.readI16());
                    break;
                case TType.I32:
                    fields.put(field.id, iprot.readI32());
                    break;
                case TType.I64:
                    fields.put(field.id, iprot.readI64());
                    break;
                case TType.DOUBLE:
                    fields.put(field.id, iprot.readDouble());
                    break;
                case TType.STRING:
                    fields.put(field.id, iprot.readString());
                    break;
                default:
                    // Reading past any other type here, with the largest depth limit, keeps the
                    // stream positioned at the next field header.
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }
}
