/*
 * Decodes a Thrift result struct into three package-visible fields: a list of SyncItem structs
 * under id 0, a UserException under id 1 and an ErrorDetail under id 2. read3 consumes field
 * headers until the stop marker, and callers then inspect whichever fields were filled.
 */
package app.model;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import tiers.ErrorDetail;
import tiers.UserException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import tiers.SyncItem;

class ItemListReader {
    UserException userException;
    ErrorDetail errorDetail;
    List<SyncItem> items;

    ItemListReader(Object context) {
    }

    public void read3(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);
        // Fields absent from the stream are left as they were, so a fresh instance reports null
        // for each missing one.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                return;
            }
            switch (field.id) {
                case 0:
                    if (field.type == 15) {
                        // The list header supplies the element count; the ArrayList is pre-sized
                        // to it and each element is decoded as a SyncItem struct in wire order, so
                        // a count of 0 yields an empty, non-null list.
                        TList list = iprot.readListBegin();
                        this.items = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            SyncItem _elem = new SyncItem();
                            _elem.read(iprot);
                            this.items.add(_elem);
                        }
                        break;
                    }
                    // A field with a known id but an unexpected type is skipped whole, leaving the
                    // matching field untouched.
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
                case 1:
                    if (field.type == 12) {
                        this.userException = new UserException();
                        this.userException.read(iprot);
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
                case 2:
                    if (field.type == 12) {
                        this.errorDetail = new ErrorDetail();
                        this.errorDetail.read(iprot);
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
