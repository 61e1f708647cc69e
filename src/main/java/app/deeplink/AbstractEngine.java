/*
 * Base for engines that keep items in an insertion-ordered map keyed by UUID, plus lifecycle flags
 * that subclasses set and read. putEntry doubles as removal when given null, and values hands out
 * a snapshot list. shutdown only checks that initialization has finished and is not in progress,
 * and returns whether a subclass may proceed; it changes no state itself. loadTestHtml reads an
 * asset file as text.
 */
package app.deeplink;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evernote.Evernote;
import com.evernote.util.BitmapFileUtil;

import logging.TaggedLogger;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractEngine<T extends AbstractEngine.EngineItem> {
  private static final TaggedLogger LOG = TaggedLogger.forClass(AbstractEngine.class);

  public static String ASSET_BASE_URL = "file:///android_asset/";
  protected static final boolean IS_TEST_BUILD = !Evernote.isBootFlag();


  protected boolean initialized;
  protected AtomicBoolean initializationInProgress = new AtomicBoolean(false);
  protected boolean started;
  protected boolean stopped;

  protected Handler mainHandler = new Handler(Looper.getMainLooper());

  private LinkedHashMap<String, T> entries = new LinkedHashMap<String, T>();

  public interface EngineItem {}

  public static String loadTestHtml(String assetFileName) {
    String html = null;
    try {
      Context context = Evernote.getAppContext();
      try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(assetFileName))) {
        html = BitmapFileUtil.readAll(reader).toString();
      }
    } catch (Exception e) {
      // Any failure, including a missing asset, is logged and yields null, so callers must handle
      // a null result.
      LOG.errorWithThrowable("loadTestHtml - error reading test HTML; returning null", e);
    }
    return html;
  }

  protected void putEntry(String entryUuid, T entry) {
    if (entry == null) {
      entries.remove(entryUuid);
    } else {
      // Removing first moves a replaced key to the end of the iteration order, where a plain put
      // would keep its original position.
      if (entries.containsKey(entryUuid)) {
        entries.remove(entryUuid);
      }
      entries.put(entryUuid, entry);
    }
  }

  protected final List<T> values() {
    // A new list, so callers can iterate or change it without affecting the map.
    return new ArrayList<T>(entries.values());
  }

  protected boolean isInitialized() {
    return this.initialized;
  }

  protected boolean isEmpty() {
    return (entries == null || entries.size() == 0);
  }

  protected void remove(String entryUuid) {
    putEntry(entryUuid, null);
  }

  protected boolean shutdown() {
    getLogger().debugWithThrowable("shutdown - called", (Throwable) null);

    if (!initialized) {
      getLogger().warnWithThrowable("shutdown - mInitialized is false already; aborting!", (Throwable) null);
      return false;
    } else if (initializationInProgress != null && initializationInProgress.get()) {
      getLogger().errorWithThrowable("shutdown - mInitializationInProgress is true; aborting!", (Throwable) null);
      return false;
    }
    return true;
  }

  protected abstract TaggedLogger getLogger();

}
