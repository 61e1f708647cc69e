/*
 * Byte buffer stream whose constructor sets the initial capacity. Like any ByteArrayOutputStream,
 * it still grows past that capacity as needed.
 */
package websocket;

import java.io.ByteArrayOutputStream;

public class SizedByteArrayOutputStream extends ByteArrayOutputStream {
    public SizedByteArrayOutputStream(int capacity) {
        super(capacity);
    }
}
