// Stand-in service: what the note store keeps of each user: notebooks, tags, notes (with content and resources) and
// linked notebooks, each change numbered by the user's update sequence number (USN), and the guids expunged with
// the USN of their removal; sync chunks are cut from them in USN order. A new user's store holds its default notebook.
// One NoteStoreData per server (of(server)): the note store answers from it, and the collector's export adds notes to it.
package standin;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import syncapi.SyncChunk;
import tiers.ConflictInfo;
import tiers.FallbackPayload;
import tiers.NoteAttributes;
import tiers.SyncItem;
import types.Tag;

final class NoteStoreData {

    /** One user's note store. Callers hold its lock while they read or change it. */
    static final class Store {
        final Accounts.User user;
        int updateCount;
        final Map<String, SyncItem> notebooks = new LinkedHashMap<>();
        final Map<String, Tag> tags = new LinkedHashMap<>();
        final Map<String, ConflictInfo> notes = new LinkedHashMap<>();
        final Map<String, FallbackPayload> linkedNotebooks = new LinkedHashMap<>();
        /** Expunged guids with the USN of their removal: notebooks, tags, notes, linked notebooks. */
        final Map<String, Integer> expungedNotebooks = new LinkedHashMap<>();
        final Map<String, Integer> expungedTags = new LinkedHashMap<>();
        final Map<String, Integer> expungedNotes = new LinkedHashMap<>();
        final Map<String, Integer> expungedLinkedNotebooks = new LinkedHashMap<>();
        /** The guids of the notes that others shared with the user (note requests agreed). */
        final java.util.Set<String> sharedWithMe = new java.util.HashSet<>();

        Store(Accounts.User user) {
            this.user = user;
        }

        /** The USN of a new change. */
        int nextUsn() {
            return ++updateCount;
        }

        /** Removes the entry of guid from map and records its removal; returns the USN of the change. */
        <T> int expunge(Map<String, T> map, Map<String, Integer> expunged, String guid) {
            map.remove(guid);
            int usn = nextUsn();
            expunged.put(guid, usn);
            return usn;
        }

        /** The default notebook's guid (else the first notebook's). */
        String defaultNotebookGuid() {
            for (SyncItem notebook : notebooks.values()) {
                if (notebook.isDefaultNotebook()) return notebook.getGuid();
            }
            return notebooks.isEmpty() ? null : notebooks.keySet().iterator().next();
        }

        /** Adds a new note with ENML content to notebookGuid, as the service makes one; returns it. */
        ConflictInfo addNote(String notebookGuid, String title, String enml, String sourceUrl) {
            ConflictInfo note = new ConflictInfo();
            note.setGuid(UUID.randomUUID().toString());
            note.setTitle(title);
            note.setContent(enml);
            byte[] bytes = enml.getBytes(StandardCharsets.UTF_8);
            try {
                note.setContentHash(MessageDigest.getInstance("MD5").digest(bytes));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            note.setContentLength(bytes.length);
            note.setCreated(System.currentTimeMillis());
            note.setUpdated(note.getCreated());
            note.setActive(true);
            note.setNotebookGuid(notebookGuid);
            NoteAttributes attributes = new NoteAttributes();
            if (sourceUrl != null && !sourceUrl.isEmpty()) attributes.setSourceURL(sourceUrl);
            note.setAttributes(attributes);
            note.setUpdateSequenceNum(nextUsn());
            notes.put(note.getGuid(), note);
            return note;
        }

        /** The changes after afterUsn, at most maxEntries, in USN order; notes go without their content and resources' data. */
        SyncChunk chunk(int afterUsn, int maxEntries) throws TException {
            TreeMap<Integer, Consumer<SyncChunk>> changes = new TreeMap<>();
            for (SyncItem notebook : notebooks.values()) {
                changes.put(notebook.getUpdateSequenceNum(), c -> c.notebooks.add(notebook));
            }
            for (Tag tag : tags.values()) {
                changes.put(tag.getUpdateSequenceNum(), c -> c.tags.add(tag));
            }
            for (ConflictInfo note : notes.values()) {
                ConflictInfo metadata = copy(note, new ConflictInfo());
                metadata.setContent(null);
                metadata.setResources(null);
                changes.put(note.getUpdateSequenceNum(), c -> c.notes.add(metadata));
            }
            for (FallbackPayload link : linkedNotebooks.values()) {
                changes.put(link.getUpdateSequenceNum(), c -> c.linkedNotebooks.add(link));
            }
            expungedNotebooks.forEach((guid, usn) -> changes.put(usn, c -> c.expungedNotebooks.add(guid)));
            expungedTags.forEach((guid, usn) -> changes.put(usn, c -> c.expungedTags.add(guid)));
            expungedNotes.forEach((guid, usn) -> changes.put(usn, c -> c.expungedNotes.add(guid)));
            expungedLinkedNotebooks.forEach((guid, usn) -> changes.put(usn, c -> c.expungedLinkedNotebooks.add(guid)));
            SyncChunk chunk = new SyncChunk();
            chunk.updateCount = updateCount;
            chunk.chunkHighUSN = updateCount;
            int entries = 0;
            for (Map.Entry<Integer, Consumer<SyncChunk>> change : changes.tailMap(afterUsn, false).entrySet()) {
                if (entries++ == maxEntries) {
                    chunk.chunkHighUSN = change.getKey() - 1;
                    break;
                }
                change.getValue().accept(chunk);
            }
            return chunk;
        }
    }

    private final Map<Integer, Store> stores = new ConcurrentHashMap<>();

    /** The note stores of the users of server. */
    static NoteStoreData of(ServiceServer server) {
        return server.part(NoteStoreData.class, s -> new NoteStoreData());
    }

    /** The user's store; a new user's starts with one notebook, the default one, as a new account gets. */
    Store of(Accounts.User user) {
        return stores.computeIfAbsent(user.id, id -> {
            Store store = new Store(user);
            SyncItem notebook = new SyncItem();
            notebook.setGuid(UUID.randomUUID().toString());
            notebook.setName("My Notebook");
            notebook.setDefaultNotebook(true);
            notebook.setServiceCreated(System.currentTimeMillis());
            notebook.setServiceUpdated(notebook.getServiceCreated());
            notebook.setUpdateSequenceNum(store.nextUsn());
            store.notebooks.put(notebook.getGuid(), notebook);
            return store;
        });
    }

    /** The user whose store holds the note (not as a copy shared with the user), or null. */
    Accounts.User ownerOf(String noteGuid) {
        for (Store store : stores.values()) {
            if (store.notes.containsKey(noteGuid) && !store.sharedWithMe.contains(noteGuid)) return store.user;
        }
        return null;
    }

    /**
     * A note request agreed: the asker's store (when the asker has one) gets a copy of the owner's note, under its
     * guid, in the asker's default notebook, so the asker's sync brings it with its content.
     */
    void share(String noteGuid, int readerId) throws java.io.IOException {
        Accounts.User owner = ownerOf(noteGuid);
        Store reader = stores.get(readerId);
        if (owner == null || reader == null || owner.id == readerId) return;
        ConflictInfo note;
        synchronized (of(owner)) {
            try {
                note = copy(of(owner).notes.get(noteGuid), new ConflictInfo());
            } catch (TException e) {
                throw new java.io.IOException(e);
            }
        }
        synchronized (reader) {
            note.setNotebookGuid(reader.defaultNotebookGuid());
            note.setTagGuids(null);
            note.setUpdateSequenceNum(reader.nextUsn());
            reader.notes.put(noteGuid, note);
            reader.sharedWithMe.add(noteGuid);
        }
    }

    /**
     * Note noteGuid (in the store that holds it) goes into notebook notebookGuid (a space's), to the trash when deleted
     * from the space: a change that the next sync brings.
     */
    void putInSpaceNotebook(String noteGuid, String notebookGuid, boolean deleted) {
        Accounts.User holder = ownerOf(noteGuid);
        if (holder == null) return;
        Store store = of(holder);
        synchronized (store) {
            ConflictInfo note = store.notes.get(noteGuid);
            note.setNotebookGuid(notebookGuid);
            if (deleted) {
                note.setActive(false);
                note.setDeleted(System.currentTimeMillis());
            }
            note.setUpdateSequenceNum(store.nextUsn());
        }
    }

    /**
     * A copy of note noteGuid (from the store that holds it) under copyGuid in owner's store: its title, content and
     * resources, in notebook notebookGuid (a space's).
     */
    void copyNote(String noteGuid, Accounts.User owner, String copyGuid, String notebookGuid) throws java.io.IOException {
        Accounts.User holder = ownerOf(noteGuid);
        if (holder == null) return;
        ConflictInfo note;
        try {
            synchronized (of(holder)) {
                note = copy(of(holder).notes.get(noteGuid), new ConflictInfo());
            }
        } catch (TException e) {
            throw new java.io.IOException(e);
        }
        Store store = of(owner);
        synchronized (store) {
            note.setGuid(copyGuid);
            note.setNotebookGuid(notebookGuid);
            if (holder.id != owner.id) {
                note.setTagGuids(null);
            }
            note.setUpdated(System.currentTimeMillis());
            note.setUpdateSequenceNum(store.nextUsn());
            for (tiers.Resource resource : note.getResources() == null ? java.util.List.<tiers.Resource>of() : note.getResources()) {
                resource.setGuid(UUID.randomUUID().toString());
                resource.setNoteGuid(copyGuid);
                resource.setUpdateSequenceNum(note.getUpdateSequenceNum());
            }
            store.notes.put(copyGuid, note);
        }
    }

    /** A copy of a struct (through its wire form), read into into. */
    static <T extends TBase<?>> T copy(TBase<?> struct, T into) throws TException {
        Thrift.Memory out = new Thrift.Memory(new byte[0]);
        struct.write(new TBinaryProtocol(out));
        into.read(new TBinaryProtocol(new Thrift.Memory(out.written())));
        return into;
    }
}
