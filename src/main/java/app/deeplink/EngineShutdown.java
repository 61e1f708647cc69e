/*
 * Calls shutdown on the account, sync and OEM engine singletons, in that fixed order.
 */
package app.deeplink;

import com.evernote.engine.gnome.SyncEngine;
import com.evernote.engine.oem.OEMEngine;

import engine.AccountEngine;

public class EngineShutdown {
  public static void shutdownAll() {
    AccountEngine.getInstance().shutdown();
    SyncEngine.getInstance().shutdown();
    OEMEngine.getInstance().shutdown();
  }
}
