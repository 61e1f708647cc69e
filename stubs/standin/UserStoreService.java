// Stand-in service: the user store (/edam/user) and the start-up requests (config, splash, marketing, A/B tests, update check).
// Sign-in is a plain stand-in: a new e-mail registers with its password, a known one signs in with its own password only.
package standin;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.HashMap;
import java.util.Map;

final class UserStoreService {

    /** The shard that the stand-in's note store URLs name (as the tokens of Accounts do: "S=s1"). */
    static final String SHARD = "s1";

    private UserStoreService() {
    }

    static void register(ServiceServer server) {
        Map<String, Thrift.Method> m = new HashMap<>();
        // authenticate: 1 username, 2 password; the reply's field 0 is the AuthenticationResult, 1 a UserException.
        m.put("authenticate", (exchange, in, out) -> {
            Map<Short, Object> args = args(in);
            Object name = args.get((short) 1), password = args.get((short) 2);
            Accounts.User user = name == null || password == null ? null
                    : server.accounts.signIn((String) name, (String) password);
            authenticationReply(server, out, user, "password");
        });
        // authenticateWithToken: 1 the token that an earlier sign-in handed out.
        m.put("authenticateWithToken", (exchange, in, out) ->
                authenticationReply(server, out, server.accounts.byToken((String) args(in).get((short) 1)), "authenticationToken"));
        // fetchUser: field 0 the user (1 uploaded bytes, 2 service level: 1 basic, 3 the basic level's limits, 4 when the
        // user registered).
        m.put("fetchUser", (exchange, in, out) -> {
            Accounts.User user = user(server, in, out);
            if (user == null) return;
            out.writeStructBegin(new TStruct("fetchUser_result"));
            out.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
            out.writeStructBegin(new TStruct("User"));
            writeI64(out, 1, uploaded(server, user));
            out.writeFieldBegin(new TField("serviceLevel", TType.I32, (short) 2));
            out.writeI32(1);
            out.writeFieldEnd();
            out.writeFieldBegin(new TField("accountLimits", TType.STRUCT, (short) 3));
            basicLimits().write(out);
            out.writeFieldEnd();
            writeI64(out, 4, user.created);
            out.writeFieldStop();
            out.writeStructEnd();
            out.writeFieldEnd();
            end(out);
        });
        // setUserFullName: 1 token, 2 name.
        m.put("setUserFullName", (exchange, in, out) -> {
            Map<Short, Object> args = args(in);
            Accounts.User user = server.accounts.byToken((String) args.get((short) 1));
            if (user == null) {
                userException(out, "authenticationToken");
                return;
            }
            if (args.get((short) 2) != null) user.name = (String) args.get((short) 2);
            empty(out);
        });
        // changePassword: 1 token, 2 the current password, 3 the new one.
        m.put("changePassword", (exchange, in, out) -> {
            Map<Short, Object> args = args(in);
            Accounts.User user = server.accounts.byToken((String) args.get((short) 1));
            Object newPassword = args.get((short) 3);
            if (user == null || !user.password.equals(args.get((short) 2)) || newPassword == null) {
                userException(out, user == null ? "authenticationToken" : "oldPassword");
                return;
            }
            user.password = (String) newPassword;
            empty(out);
        });
        // Calls that only need a signed-in user and answer nothing: no e-mail is sent, no event is kept.
        for (String name : new String[] {"sendVerificationEmail", "confirmEmailAddress"}) {
            m.put(name, (exchange, in, out) -> {
                if (user(server, in, out) != null) empty(out);
            });
        }
        m.put("getConfigValuesAsJSON", (exchange, in, out) -> {
            args(in);
            out.writeStructBegin(new TStruct("result"));
            out.writeFieldBegin(new TField("success", TType.STRING, (short) 0));
            out.writeString("{}");
            out.writeFieldEnd();
            end(out);
        });
        // No features beyond the defaults, no promotions shown, no card scanning period.
        for (String name : new String[] {"checkEnabledFeatures", "getPromotionStatus", "promotionsShown",
                "getRelatedContentSourcePreferences"}) {
            m.put(name, (exchange, in, out) -> {
                args(in);
                out.writeStructBegin(new TStruct("result"));
                out.writeFieldBegin(new TField("success", TType.LIST, (short) 0));
                out.writeListBegin(new TList(TType.STRUCT, 0));
                out.writeListEnd();
                out.writeFieldEnd();
                end(out);
            });
        }
        m.put("getUserCardScanningEndDate", (exchange, in, out) -> {
            args(in);
            out.writeStructBegin(new TStruct("result"));
            writeI64(out, 0, 0);
            end(out);
        });
        server.route("/edam/user", Thrift.handler(m));
        StartupRequests.register(server);
        PhoneService.register(server);
    }

    /** The bytes that the user's own notes take in the note store: their content and their resources' data. */
    private static long uploaded(ServiceServer server, Accounts.User user) {
        NoteStoreData.Store store = NoteStoreData.of(server).of(user);
        long bytes = 0;
        synchronized (store) {
            for (Map.Entry<String, tiers.ConflictInfo> note : store.notes.entrySet()) {
                if (store.sharedWithMe.contains(note.getKey())) continue; // another user's note, shared with this one
                String content = note.getValue().getContent();
                bytes += content != null ? content.getBytes(java.nio.charset.StandardCharsets.UTF_8).length : note.getValue().getContentLength();
                if (note.getValue().getResources() == null) continue;
                for (tiers.Resource resource : note.getValue().getResources()) {
                    tiers.ResourceData data = resource.getData();
                    if (data != null) bytes += data.getBody() != null ? data.getBody().length : data.getSize();
                }
            }
        }
        return bytes;
    }

    /** The basic (unpaid) level's limits: 25 MB a note and a file, 60 MB of uploads a month, and the usual counts. */
    private static tiers.AccountLimits basicLimits() {
        tiers.AccountLimits limits = new tiers.AccountLimits();
        limits.setUserMailLimitDaily(50);
        limits.setNoteSizeMax(25L * 1024 * 1024);
        limits.setResourceSizeMax(25L * 1024 * 1024);
        limits.setUserLinkedNotebookMax(100);
        limits.setUploadLimit(60L * 1024 * 1024);
        limits.setUserNoteCountMax(100000);
        limits.setUserNotebookCountMax(250);
        limits.setUserTagCountMax(100000);
        limits.setNoteTagCountMax(100);
        limits.setUserSavedSearchesMax(100);
        limits.setNoteResourceCountMax(1000);
        limits.setUserAdvertisedDeviceLimit(2);
        return limits;
    }

    /** The AuthenticationResult of a signed-in user, or a UserException naming the refused parameter. */
    private static void authenticationReply(ServiceServer server, TProtocol out, Accounts.User user, String refused)
            throws TException {
        if (user == null) {
            userException(out, refused);
            return;
        }
        long now = System.currentTimeMillis();
        out.writeStructBegin(new TStruct("authenticate_result"));
        out.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
        out.writeStructBegin(new TStruct("AuthenticationResult"));
        writeI64(out, 1, now);
        writeString(out, 2, user.token);
        writeI64(out, 3, now + 365L * 24 * 3600 * 1000);
        out.writeFieldBegin(new TField("userId", TType.I32, (short) 4));
        out.writeI32(user.id);
        out.writeFieldEnd();
        writeString(out, 5, user.username);
        writeString(out, 6, server.url() + "/edam/note/" + SHARD);
        writeString(out, 7, server.url() + "/shard/" + SHARD);
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeFieldEnd();
        end(out);
    }

    /** The user that field 1 (the token) names; when none, writes the UserException reply and gives null. */
    private static Accounts.User user(ServiceServer server, TProtocol in, TProtocol out) throws TException {
        Accounts.User user = server.accounts.byToken((String) args(in).get((short) 1));
        if (user == null) userException(out, "authenticationToken");
        return user;
    }

    /** A result whose field 1 is a UserException (error code 3, permission denied) for the parameter. */
    private static void userException(TProtocol out, String parameter) throws TException {
        out.writeStructBegin(new TStruct("result"));
        out.writeFieldBegin(new TField("userException", TType.STRUCT, (short) 1));
        tiers.UserException e = new tiers.UserException(tiers.ErrorCode.PERMISSION_DENIED);
        e.setParameter(parameter);
        e.write(out);
        out.writeFieldEnd();
        end(out);
    }

    private static void empty(TProtocol out) throws TException {
        out.writeStructBegin(new TStruct("result"));
        end(out);
    }

    private static void end(TProtocol out) throws TException {
        out.writeFieldStop();
        out.writeStructEnd();
    }

    private static void writeString(TProtocol out, int id, String value) throws TException {
        out.writeFieldBegin(new TField("f" + id, TType.STRING, (short) id));
        out.writeString(value);
        out.writeFieldEnd();
    }

    private static void writeI64(TProtocol out, int id, long value) throws TException {
        out.writeFieldBegin(new TField("f" + id, TType.I64, (short) id));
        out.writeI64(value);
        out.writeFieldEnd();
    }

    /** An args struct's string, i32, i64 and bool fields by number; other fields are read past. */
    static Map<Short, Object> args(TProtocol in) throws TException {
        Map<Short, Object> fields = new HashMap<>();
        in.readStructBegin();
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) break;
            switch (field.type) {
                case TType.STRING: fields.put(field.id, in.readString()); break;
                case TType.I32: fields.put(field.id, in.readI32()); break;
                case TType.I64: fields.put(field.id, in.readI64()); break;
                case TType.BOOL: fields.put(field.id, in.readBool()); break;
                default: TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
            in.readFieldEnd();
        }
        in.readStructEnd();
        return fields;
    }
}
