package sync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TType;

import service.RemoteNoteStore;
import tiers.ErrorDetail;
import tiers.NotFoundException;
import tiers.UserException;

/**
 * The note store client a sync connection hands out: the note store calls plus the ones the note
 * list polls while it is shown.
 */
public class SyncClient extends RemoteNoteStore {

    public SyncClient(String noteStoreUrl) {
        super(noteStoreUrl);
    }

    /**
     * For each of the given notes the server knows, the ids of the users shown as avatars on it,
     * keyed by note guid.
     */
    public Map<String, List<Integer>> getNoteAvatarData(final String authenticationToken, final List<String> noteGuids)
            throws UserException, ErrorDetail, NotFoundException, TException {
        send("getNoteAvatarData", oprot -> {
            writeString(oprot, "authenticationToken", 1, authenticationToken);
            oprot.writeFieldBegin(new TField("noteGuids", TType.LIST, (short) 2));
            oprot.writeListBegin(new TList(TType.STRING, noteGuids.size()));
            for (String guid : noteGuids) {
                oprot.writeString(guid);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        });
        return receive("getNoteAvatarData", iprot -> {
            TMap map = iprot.readMapBegin();
            Map<String, List<Integer>> avatars = new HashMap<>(2 * map.size);
            for (int i = 0; i < map.size; i++) {
                String guid = iprot.readString();
                TList list = iprot.readListBegin();
                List<Integer> userIds = new ArrayList<>(list.size);
                for (int j = 0; j < list.size; j++) {
                    userIds.add(iprot.readI32());
                }
                iprot.readListEnd();
                avatars.put(guid, userIds);
            }
            iprot.readMapEnd();
            return avatars;
        });
    }
}
