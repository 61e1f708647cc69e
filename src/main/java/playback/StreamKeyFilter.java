package playback;

import com.google.android.exoplayer2.offline.StreamKey;

import java.util.List;

/** Filters components of a manifest defined by a list of {@link StreamKey StreamKeys}. */
public interface StreamKeyFilter<T> {

  /** Returns a manifest that retains only the streams specified by {@code streamKeys}. */
  T filter(List<StreamKey> streamKeys);
}
