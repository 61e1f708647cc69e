// Stand-in service: the note store (/edam/note): each user's notebooks, notes, tags, searches and linked notebooks with update sequence numbers.
package standin;

final class NoteStoreService {

    private NoteStoreService() {
    }

    static void register(ServiceServer server) {
    }
}
