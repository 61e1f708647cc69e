// Stand-in service's thrift side: reads a binary-protocol call from a POST body, runs the method that it names and
// answers its reply (or a TApplicationException for a method that this stand-in does not have).
package standin;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.transport.TTransport;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.util.Map;

public final class Thrift {

    /** A method: reads its arguments from {@code in} (an args struct) and writes its result struct to {@code out}. */
    public interface Method {
        void call(HttpExchange exchange, TProtocol in, TProtocol out) throws Exception;
    }

    private static final byte CALL = 1, REPLY = 2, EXCEPTION = 3;

    private Thrift() {
    }

    /** An HTTP handler that runs the thrift methods of {@code methods}, by name. */
    public static HttpHandler handler(Map<String, Method> methods) {
        return exchange -> {
            Memory request = new Memory(Http.body(exchange));
            Memory reply = new Memory(new byte[0]);
            TProtocol in = new TBinaryProtocol(request);
            TProtocol out = new TBinaryProtocol(reply);
            try {
                TMessage msg = in.readMessageBegin();
                Method method = methods.get(msg.name);
                if (method == null) {
                    out.writeMessageBegin(new TMessage(msg.name, EXCEPTION, msg.seqid));
                    writeApplicationException(out, 1, "Invalid method name: '" + msg.name + "'");
                } else {
                    Memory resultBuffer = new Memory(new byte[0]);
                    method.call(exchange, in, new TBinaryProtocol(resultBuffer));
                    out.writeMessageBegin(new TMessage(msg.name, REPLY, msg.seqid));
                    reply.write(resultBuffer.written());
                }
                out.writeMessageEnd();
            } catch (Exception e) {
                throw new java.io.IOException(e);
            }
            Http.send(exchange, 200, "application/x-thrift", reply.written());
        };
    }

    /** Writes a result struct whose one field {@code id} is {@code value} (a struct), or an empty result. */
    public static void result(TProtocol out, int id, TBase<?> value) throws TException {
        out.writeStructBegin(new TStruct("result"));
        if (value != null) {
            out.writeFieldBegin(new TField("f", TType.STRUCT, (short) id));
            value.write(out);
            out.writeFieldEnd();
        }
        out.writeFieldStop();
        out.writeStructEnd();
    }

    private static void writeApplicationException(TProtocol out, int type, String message) throws TException {
        out.writeStructBegin(new TStruct("TApplicationException"));
        out.writeFieldBegin(new TField("message", TType.STRING, (short) 1));
        out.writeString(message);
        out.writeFieldEnd();
        out.writeFieldBegin(new TField("type", TType.I32, (short) 2));
        out.writeI32(type);
        out.writeFieldEnd();
        out.writeFieldStop();
        out.writeStructEnd();
    }

    /** A transport over a byte array to read and a buffer that collects what is written. */
    static final class Memory extends TTransport {
        private final byte[] input;
        private int pos;
        private final ByteArrayOutputStream output = new ByteArrayOutputStream();

        Memory(byte[] input) {
            this.input = input;
        }

        byte[] written() {
            return output.toByteArray();
        }

        @Override
        public boolean isOpen() {
            return true;
        }

        @Override
        public void open() {
        }

        @Override
        public void close() {
        }

        @Override
        public int read(byte[] buf, int off, int len) {
            int n = Math.min(len, input.length - pos);
            if (n <= 0) return -1;
            System.arraycopy(input, pos, buf, off, n);
            pos += n;
            return n;
        }

        @Override
        public void write(byte[] buf, int off, int len) {
            output.write(buf, off, len);
        }
    }
}
