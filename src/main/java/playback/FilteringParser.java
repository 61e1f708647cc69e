package playback;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.offline.StreamKey;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import com.google.android.exoplayer2.upstream.ParsingLoadable;

/** Implementation of {@link ParsingLoadable.Parser} which filters streams from parser output. */
public final class FilteringParser<T extends StreamKeyFilter<T>> implements ParsingLoadable.Parser {

    /**
     * The manifest type must itself support filtering by stream keys.
     */
    private final ParsingLoadable.Parser<? extends T> parser;
    @Nullable private final List<StreamKey> streamKeys;

    /**
     * @param parser The parser used to obtain the manifest.
     * @param streamKeys The keys for the streams to retain. If null or empty, streams are not filtered.
     */
    public FilteringParser(ParsingLoadable.Parser<? extends T> parser, @Nullable List<StreamKey> streamKeys) {
        this.parser = parser;
        this.streamKeys = streamKeys;
    }

    @Override
    public Object parse(Uri uri, InputStream inputStream) throws IOException {
        final T manifest = parser.parse(uri, inputStream);
        Object result;
        // A null or empty key list returns the parsed manifest unchanged. Otherwise the filtered
        // copy from the manifest is returned. Parser IOExceptions propagate.
        if (streamKeys == null || streamKeys.isEmpty()) {
            result = manifest;
        } else {
            result = manifest.filter(streamKeys);
        }
        return result;
    }
}
