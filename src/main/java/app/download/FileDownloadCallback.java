/*
 * Streams a response body into a temporary file next to filePath and then renames it to filePath,
 * reporting through callbacks posted to HttpClient.handler. onPrepared is posted before any data
 * is read, one onProgress is posted per chunk read, and the rename step then posts either
 * onDownloaded or onFailure. A read or write error deletes the temporary file and posts onFailure
 * instead. The string-based onSuccess is left empty because onSuccess(Response) is overridden here
 * and never reads the body as text.
 */
package app.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

import network.HttpClient;

public abstract class FileDownloadCallback extends ResponseCallback {

    private final String filePath;
    private long bytesWritten;
    int lastReadCount;

    public abstract void onDownloaded(File file);

    public FileDownloadCallback(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Left empty: the body is consumed as a stream in onSuccess(Response), which does not call
     * this method.
     */
    @Override
    public void onSuccess(int code, String data) {

    }

    public abstract void onProgress(long bytesWritten,
                                    long contentLength,
                                    byte[] data,
                                    int lastReadCount);
    public abstract void onPrepared();

    @Override
    public void onSuccess(final Response response) {

        try (final InputStream inputStream = response.body().byteStream()) {

            HttpClient.handler.post(this::onPrepared);

            // Writing to filePath plus ".temp" (for "a.pdf", "a.pdf.temp") keeps a partial
            // download away from filePath until the rename.
            final File tempFile = new File(filePath + ".temp");
            try (final FileOutputStream fos = new FileOutputStream(tempFile)) {

            final long contentLength = response.body().contentLength();

            //下载
            final byte[] data = new byte[10240];
            int len;
            // lastReadCount also receives the final -1 of the stream
            while ((len = lastReadCount = inputStream.read(data)) != -1) {
                bytesWritten += len;
                fos.write(data, 0, lastReadCount);

                // The posted call receives copies of bytesWritten, data and the read count taken
                // when it is posted.
                final long written = bytesWritten;
                // The clone is needed because the next read overwrites data, possibly before the
                // posted callback runs.
                final byte[] chunk = data.clone();
                final int count = len;
                HttpClient.handler.post(() -> onProgress(written, contentLength, chunk, count));
            }

            fos.flush();
            fos.close();
            } catch (IOException e) {
                // Removing the partial file and then rethrowing lets the outer catch post
                // onFailure.
                tempFile.delete();
                throw e;
            }

            HttpClient.handler.post(() -> {
                final File file = new File(filePath);

                if (!tempFile.renameTo(file)) {
                    onFailure(response.code(), "b" + "：重命名文件失败");
                } else {
                    FileDownloadCallback.this.onDownloaded(file);
                }
            });
        } catch (IOException e) {
            HttpClient.handler.post(() -> onFailure(response.code(), "b" + "：读取response的body失败"));
        }
    }
}
