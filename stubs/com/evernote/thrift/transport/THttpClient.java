// Stand-in for the thrift runtime's THttpClient: buffers a request and, on flush, POSTs it to the service URL with OkHttp and reads the reply.
package com.evernote.thrift.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class THttpClient extends TTransport {
    private static final MediaType THRIFT = MediaType.parse("application/x-thrift");

    private final String url;
    private final OkHttpClient client;
    private final ByteArrayOutputStream requestBuffer = new ByteArrayOutputStream();
    private InputStream inputStream;

    public THttpClient(String url) {
        this(url, new OkHttpClient());
    }

    public THttpClient(String url, OkHttpClient client) {
        this.url = url;
        this.client = client;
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
        inputStream = null;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        if (inputStream == null) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Response buffer is empty, no request.");
        }
        try {
            int ret = inputStream.read(buf, off, len);
            if (ret == -1) {
                throw new TTransportException(TTransportException.END_OF_FILE, "No more data available.");
            }
            return ret;
        } catch (IOException e) {
            throw new TTransportException(e);
        }
    }

    @Override
    public void write(byte[] buf, int off, int len) {
        requestBuffer.write(buf, off, len);
    }

    @Override
    public void flush() throws TTransportException {
        byte[] data = requestBuffer.toByteArray();
        requestBuffer.reset();
        // Only the Accept header and the content type are sent. Unlike thrift's THttpClient, this
        // stub has no way to add custom headers or to set connect and read timeouts; any timeouts
        // come from the OkHttpClient given to the constructor.
        Request.Builder request = new Request.Builder().url(url)
                .header("Accept", "application/x-thrift")
                .post(RequestBody.create(THRIFT, data));
        try (Response response = client.newCall(request.build()).execute()) {
            if (response.code() != 200) {
                throw new TTransportException("HTTP Response code: " + response.code());
            }
            inputStream = new ByteArrayInputStream(response.body().bytes());
        } catch (IOException e) {
            throw new TTransportException(e);
        }
    }
}
