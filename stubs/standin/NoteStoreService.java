// Stand-in service: the note store (/edam/note): each user's notebooks, notes (with content and resources), tags and linked notebooks with update sequence numbers.
// Each call's arguments are numbered as the app's client (service.RemoteNoteStore) writes them, the token first; a
// reply's value is field 0, a UserException field 1 and a NotFoundException field 3. getNote also serves the notes of
// the co-spaces that the user is in (CoSpaceService.spaceNoteOwner) from their owners' stores.
package standin;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import tiers.ConflictInfo;
import tiers.ErrorCode;
import tiers.FallbackPayload;
import tiers.NotFoundException;
import tiers.Resource;
import tiers.SyncItem;
import tiers.UserException;
import types.Tag;

final class NoteStoreService {

    /** A call of a signed-in user: its arguments by field id and the user's store (whose lock the call holds). */
    private interface Call {
        void run(Map<Integer, Object> args, NoteStoreData.Store store, TProtocol out) throws Exception;
    }

    private NoteStoreService() {
    }

    static void register(ServiceServer server) {
        NoteStoreData data = NoteStoreData.of(server);
        Map<String, Thrift.Method> methods = new HashMap<>();
        method(server, data, methods, "getSyncChunk", (args, store, out) ->
                Thrift.result(out, 0, store.chunk((Integer) args.get(2), (Integer) args.get(3))));
        method(server, data, methods, "createNotebook", NoteStoreService::saveNotebook, SyncItem::new);
        method(server, data, methods, "updateNotebook", NoteStoreService::saveNotebook, SyncItem::new);
        method(server, data, methods, "createTag", NoteStoreService::saveTag, Tag::new);
        method(server, data, methods, "updateTag", NoteStoreService::saveTag, Tag::new);
        method(server, data, methods, "createNote", (args, store, out) -> saveNote(server, args, store, out), ConflictInfo::new);
        method(server, data, methods, "updateNote", (args, store, out) -> saveNote(server, args, store, out), ConflictInfo::new);
        method(server, data, methods, "expungeNotebook", (args, store, out) ->
                i32(out, store.expunge(store.notebooks, store.expungedNotebooks, (String) args.get(2))));
        method(server, data, methods, "expungeNote", (args, store, out) ->
                i32(out, store.expunge(store.notes, store.expungedNotes, (String) args.get(2))));
        method(server, data, methods, "getNote", (args, store, out) -> {
            ConflictInfo note = store.notes.get((String) args.get(2));
            Accounts.User spaceOwner = note == null ? CoSpaceService.spaceNoteOwner(server, store.user, (String) args.get(2)) : null;
            if (spaceOwner != null) {
                note = data.of(spaceOwner).notes.get((String) args.get(2)); // a note of a co-space that the user is in
            }
            if (note == null) {
                notFound(out, "Note.guid", (String) args.get(2));
                return;
            }
            ConflictInfo copy = NoteStoreData.copy(note, new ConflictInfo());
            if (!Boolean.TRUE.equals(args.get(3))) {
                copy.setContent(null);
            }
            for (Resource resource : copy.getResources() == null || Boolean.TRUE.equals(args.get(4))
                    ? java.util.Collections.<Resource>emptyList() : copy.getResources()) {
                if (resource.getData() != null) {
                    resource.getData().setBody(null);
                }
            }
            Thrift.result(out, 0, copy);
        });
        method(server, data, methods, "getNotebook", NoteStoreService::notebook);
        method(server, data, methods, "copyNote", (args, store, out) -> {
            ConflictInfo note = store.notes.get((String) args.get(2));
            if (note == null || !store.notebooks.containsKey((String) args.get(3))) {
                notFound(out, note == null ? "Note.guid" : "Notebook.guid", (String) args.get(note == null ? 2 : 3));
                return;
            }
            ConflictInfo copy = NoteStoreData.copy(note, new ConflictInfo());
            copy.setGuid(UUID.randomUUID().toString());
            copy.setNotebookGuid((String) args.get(3));
            copy.setCreated(System.currentTimeMillis());
            copy.setUpdated(copy.getCreated());
            copy.setUpdateSequenceNum(store.nextUsn());
            store.notes.put(copy.getGuid(), copy);
            ConflictInfo reply = NoteStoreData.copy(copy, new ConflictInfo());
            reply.setContent(null);
            Thrift.result(out, 0, reply);
        });
        // The stand-in sends no mail: the call is taken and answered.
        method(server, data, methods, "emailNote", (args, store, out) -> Thrift.result(out, 0, null));
        // No notebook is shared with anyone here: every notebook's member list is empty.
        method(server, data, methods, "getNotebookShares", (args, store, out) ->
                Thrift.result(out, 0, new notestore.NotebookMemberships()));
        method(server, data, methods, "setNotebookRecipientSettings", NoteStoreService::notebook);
        method(server, data, methods, "linkSharedNotebook", (args, store, out) -> {
            FallbackPayload link = (FallbackPayload) args.get(2);
            if (link.getGuid() == null) {
                link.setGuid(UUID.randomUUID().toString());
            }
            link.setUpdateSequenceNum(store.nextUsn());
            store.linkedNotebooks.put(link.getGuid(), link);
            Thrift.result(out, 0, link);
        }, FallbackPayload::new);
        method(server, data, methods, "expungeLinkedNotebook", (args, store, out) ->
                i32(out, store.expunge(store.linkedNotebooks, store.expungedLinkedNotebooks, (String) args.get(2))));
        method(server, data, methods, "findNotesMetadata", NoteStoreService::findNotesMetadata);
        // Related notes: the notes (without content) that share a word of the query's text (argument 2's field 1).
        method(server, data, methods, "findRelatedNotes", (args, store, out) -> {
            Object text = args.get(2) instanceof Map ? ((Map<?, ?>) args.get(2)).get(1) : null;
            Object max = args.get(3) instanceof Map ? ((Map<?, ?>) args.get(3)).get(1) : null;
            List<ConflictInfo> related = new ArrayList<>();
            for (ConflictInfo note : store.notes.values()) {
                String noteText = (note.getTitle() + " " + note.getContent()).toLowerCase(Locale.ROOT);
                for (String word : text == null ? new String[0] : text.toString().toLowerCase(Locale.ROOT).split("\\W+")) {
                    if (word.length() > 2 && note.isActive() && noteText.contains(word)
                            && related.size() < (max == null ? 10 : (Integer) max)) {
                        ConflictInfo copy = NoteStoreData.copy(note, new ConflictInfo());
                        copy.setContent(null);
                        copy.setResources(null);
                        related.add(copy);
                        break;
                    }
                }
            }
            out.writeStructBegin(new TStruct("result"));
            out.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
            out.writeStructBegin(new TStruct("RelatedResult"));
            out.writeFieldBegin(new TField("notes", TType.LIST, (short) 1));
            out.writeListBegin(new TList(TType.STRUCT, related.size()));
            for (ConflictInfo note : related) {
                note.write(out);
            }
            out.writeListEnd();
            out.writeFieldEnd();
            out.writeFieldStop();
            out.writeStructEnd();
            out.writeFieldEnd();
            out.writeFieldStop();
            out.writeStructEnd();
        });
        // Suggestions: the note titles, tag and notebook names that start with the typed prefix (argument 2).
        method(server, data, methods, "findTypeAheadSuggestions", (args, store, out) -> {
            String prefix = args.get(2) == null ? "" : ((String) args.get(2)).toLowerCase(Locale.ROOT);
            java.util.Set<String> suggestions = new java.util.TreeSet<>();
            for (ConflictInfo note : store.notes.values()) {
                suggestions.add(note.getTitle());
            }
            store.tags.values().forEach(tag -> suggestions.add(tag.getName()));
            store.notebooks.values().forEach(notebook -> suggestions.add(notebook.getName()));
            suggestions.removeIf(s -> s == null || !s.toLowerCase(Locale.ROOT).startsWith(prefix));
            out.writeStructBegin(new TStruct("result"));
            out.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
            out.writeStructBegin(new TStruct("TypeAheadResult"));
            out.writeFieldBegin(new TField("typeAheadSuggestions", TType.LIST, (short) 1));
            out.writeListBegin(new TList(TType.STRUCT, suggestions.size()));
            for (String suggestion : suggestions) {
                out.writeStructBegin(new TStruct("TypeAheadSuggestion"));
                out.writeFieldBegin(new TField("suggestionText", TType.STRING, (short) 1));
                out.writeString(suggestion);
                out.writeFieldEnd();
                out.writeFieldStop();
                out.writeStructEnd();
            }
            out.writeListEnd();
            out.writeFieldEnd();
            out.writeFieldStop();
            out.writeStructEnd();
            out.writeFieldEnd();
            out.writeFieldStop();
            out.writeStructEnd();
        });
        // No other user edits a note here: no note has avatars to show (an empty map).
        method(server, data, methods, "getNoteAvatarData", (args, store, out) -> {
            out.writeStructBegin(new TStruct("result"));
            out.writeFieldBegin(new TField("success", TType.MAP, (short) 0));
            out.writeMapBegin(new com.evernote.thrift.protocol.TMap(TType.STRING, TType.LIST, 0));
            out.writeMapEnd();
            out.writeFieldEnd();
            out.writeFieldStop();
            out.writeStructEnd();
        });
        server.route("/edam/note", Thrift.handler(methods));
    }

    private static void method(ServiceServer server, NoteStoreData data, Map<String, Thrift.Method> methods, String name,
                               Call call) {
        method(server, data, methods, name, call, null);
    }

    /**
     * Adds a method run for the user whose token is argument 1; its struct argument is read into a new struct of
     * struct. Without a known user it answers a UserException (PERMISSION_DENIED).
     */
    private static void method(ServiceServer server, NoteStoreData data, Map<String, Thrift.Method> methods, String name,
                               Call call, Supplier<? extends TBase<?>> struct) {
        methods.put(name, (exchange, in, out) -> {
            Map<Integer, Object> args = args(in, struct == null ? new TBase<?>[0] : new TBase<?>[] {struct.get()});
            Accounts.User user = server.accounts.byToken((String) args.get(1));
            if (user == null) {
                Thrift.result(out, 1, new UserException(ErrorCode.PERMISSION_DENIED));
                return;
            }
            NoteStoreData.Store store = data.of(user);
            synchronized (store) {
                call.run(args, store, out);
            }
        });
    }

    /**
     * Unlike EDAM's createNotebook, which refuses a notebook name already in use with a
     * DATA_CONFLICT UserException, this checks no name, and create and update alike store the sent
     * notebook under its own guid, replacing any notebook of that guid.
     */
    private static void saveNotebook(Map<Integer, Object> args, NoteStoreData.Store store, TProtocol out) throws TException {
        SyncItem notebook = (SyncItem) args.get(2);
        SyncItem old = store.notebooks.get(notebook.getGuid());
        long now = System.currentTimeMillis();
        notebook.setServiceCreated(old != null ? old.getServiceCreated() : now);
        notebook.setServiceUpdated(now);
        notebook.setUpdateSequenceNum(store.nextUsn());
        store.notebooks.put(notebook.getGuid(), notebook);
        Thrift.result(out, 0, notebook);
    }

    /**
     * Unlike EDAM's createTag, which assigns the tag's guid itself and refuses a name already in
     * use with a DATA_CONFLICT UserException, this keeps the tag under whatever guid it was sent
     * with, so an unknown or duplicate guid or name is simply stored or overwritten.
     */
    private static void saveTag(Map<Integer, Object> args, NoteStoreData.Store store, TProtocol out) throws TException {
        Tag tag = (Tag) args.get(2);
        tag.setUpdateSequenceNum(store.nextUsn());
        store.tags.put(tag.getGuid(), tag);
        Thrift.result(out, 0, tag);
    }

    /** Keeps a sent note with its content (recorded as the note's newest version) and answers it without the content. */
    private static void saveNote(ServiceServer server, Map<Integer, Object> args, NoteStoreData.Store store, TProtocol out)
            throws TException {
        ConflictInfo note = (ConflictInfo) args.get(2);
        if (!store.notebooks.containsKey(note.getNotebookGuid())) {
            notFound(out, "Note.notebookGuid", note.getNotebookGuid());
            return;
        }
        // Unlike EDAM, where createNote assigns the guid and updateNote answers NotFoundException
        // for an unknown guid, the sent note is stored under its own guid as given, so an update
        // of an unknown guid adds a note; only the notebook is checked.
        note.setUpdateSequenceNum(store.nextUsn());
        store.notes.put(note.getGuid(), note);
        if (note.getContent() != null) {
            RteVersionService.record(server, store.user, note.getGuid(), note.getContent());
        }
        ConflictInfo reply = NoteStoreData.copy(note, new ConflictInfo());
        reply.setContent(null);
        Thrift.result(out, 0, reply);
    }

    /**
     * The active notes whose title or content holds every word of argument 2 (in notebook argument 3 when given), newest
     * change first (oldest with argument 5), argument 7 notes from offset argument 6, as RemoteNoteStore reads them.
     */
    private static void findNotesMetadata(Map<Integer, Object> args, NoteStoreData.Store store, TProtocol out) throws TException {
        String words = args.get(2) == null ? "" : ((String) args.get(2)).toLowerCase(Locale.ROOT).trim();
        List<ConflictInfo> found = new ArrayList<>();
        for (ConflictInfo note : store.notes.values()) {
            String text = (note.getTitle() + " " + note.getContent()).toLowerCase(Locale.ROOT);
            boolean matches = note.isActive() && (args.get(3) == null || args.get(3).equals(note.getNotebookGuid()));
            for (String word : words.isEmpty() ? new String[0] : words.split("\\s+")) {
                matches &= text.contains(word);
            }
            if (matches) {
                found.add(note);
            }
        }
        found.sort((a, b) -> Long.compare(b.getUpdated(), a.getUpdated()));
        if (Boolean.TRUE.equals(args.get(5))) {
            java.util.Collections.reverse(found);
        }
        int offset = args.get(6) == null ? 0 : Math.min((Integer) args.get(6), found.size());
        int max = args.get(7) == null ? found.size() : (Integer) args.get(7);
        List<ConflictInfo> page = found.subList(offset, Math.min(found.size(), offset + Math.max(0, max)));
        out.writeStructBegin(new TStruct("result"));
        out.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
        out.writeStructBegin(new TStruct("NotesMetadataList"));
        out.writeFieldBegin(new TField("totalNotes", TType.I32, (short) 1));
        out.writeI32(found.size());
        out.writeFieldEnd();
        out.writeFieldBegin(new TField("notes", TType.LIST, (short) 2));
        out.writeListBegin(new TList(TType.STRUCT, page.size()));
        for (ConflictInfo note : page) {
            out.writeStructBegin(new TStruct("NoteMetadata"));
            out.writeFieldBegin(new TField("guid", TType.STRING, (short) 1));
            out.writeString(note.getGuid());
            out.writeFieldEnd();
            out.writeFieldBegin(new TField("updateSequenceNum", TType.I32, (short) 2));
            out.writeI32(note.getUpdateSequenceNum());
            out.writeFieldEnd();
            out.writeFieldStop();
            out.writeStructEnd();
        }
        out.writeListEnd();
        out.writeFieldEnd();
        out.writeFieldBegin(new TField("searchedWords", TType.LIST, (short) 3));
        String[] searched = words.isEmpty() ? new String[0] : words.split("\\s+");
        out.writeListBegin(new TList(TType.STRING, searched.length));
        for (String word : searched) {
            out.writeString(word);
        }
        out.writeListEnd();
        out.writeFieldEnd();
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeFieldEnd();
        out.writeFieldStop();
        out.writeStructEnd();
    }

    /**
     * A call's arguments by field id: strings, numbers and booleans as read, a struct read into the next of structs
     * (or, past them, as a map of its own fields by id); lists and other types are skipped.
     */
    private static Map<Integer, Object> args(TProtocol in, TBase<?>... structs) throws TException {
        Map<Integer, Object> args = new HashMap<>();
        int next = 0;
        in.readStructBegin();
        for (TField field = in.readFieldBegin(); field.type != TType.STOP; field = in.readFieldBegin()) {
            if (field.type == TType.STRING) {
                args.put((int) field.id, in.readString());
            } else if (field.type == TType.I32) {
                args.put((int) field.id, in.readI32());
            } else if (field.type == TType.I64) {
                args.put((int) field.id, in.readI64());
            } else if (field.type == TType.BOOL) {
                args.put((int) field.id, in.readBool());
            } else if (field.type == TType.STRUCT && next < structs.length) {
                structs[next].read(in);
                args.put((int) field.id, structs[next++]);
            } else if (field.type == TType.STRUCT) {
                args.put((int) field.id, args(in));
            } else {
                TProtocolUtil.skip(in, field.type, 64);
            }
            in.readFieldEnd();
        }
        in.readStructEnd();
        return args;
    }

    private static void i32(TProtocol out, int value) throws TException {
        out.writeStructBegin(new TStruct("result"));
        out.writeFieldBegin(new TField("success", TType.I32, (short) 0));
        out.writeI32(value);
        out.writeFieldEnd();
        out.writeFieldStop();
        out.writeStructEnd();
    }

    /** The notebook of guid argument 2 (the settings are not kept: no notebook is shared here), or not found. */
    private static void notebook(Map<Integer, Object> args, NoteStoreData.Store store, TProtocol out) throws TException {
        SyncItem notebook = store.notebooks.get((String) args.get(2));
        if (notebook == null) {
            notFound(out, "Notebook.guid", (String) args.get(2));
        } else {
            Thrift.result(out, 0, notebook);
        }
    }

    private static void notFound(TProtocol out, String identifier, String key) throws TException {
        NotFoundException e = new NotFoundException();
        e.setIdentifier(identifier);
        e.setKey(key);
        Thrift.result(out, 3, e);
    }
}
