package com.evernote.note.composer.richtext.ce;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.util.EnWebView;
import com.evernote.util.FileNameUtils;
import com.evernote.util.ServiceLocator;

import logging.TaggedLogger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

/**
 * Wrapper class for a rich text CE web view.
 * Keeps track of commands executed while the web view is loading and submits them once it is ready.
 * Commands are only submitted once the previous one has completed.
 */

public class WebViewScriptExecutor implements Handler.Callback {

  /**
   * The state field holds an ordinal, read back through values()[state]. In CREATED and RUNNING,
   * submissions are queued.
   */
  private enum State {
    CREATED, READY, RUNNING, STOPPED
  }

  protected static final TaggedLogger LOG = TaggedLogger.forClass(WebViewScriptExecutor.class);

  /**
   * This sentinel is matched by identity in runCommand. It is queued like any other command, so
   * shutdown happens only after the commands ahead of it have run. Its script() is never reached.
   */
  public static final JsCommand SHUTDOWN_COMMAND = new JsCommand(Integer.MIN_VALUE) {
    @Override
    String script() {
      throw new IllegalStateException("this should not get called");
    }
  };
  /**
   * Set once evaluateJavascript has failed; scripts are then run through loadUrl instead.
   */
  protected static boolean forceUseLoadUrl = false;
  private final EnWebView webView;
  private final String trailingScript;
  private int state = State.CREATED.ordinal();
  private final Queue<JsCommand> pendingCommands = new LinkedList<>();
  /**
   * Bound to the main looper; scripts evaluated from other threads are re-posted here.
   */
  private final Handler handler = new Handler(Looper.getMainLooper(), this);

  public WebViewScriptExecutor(EnWebView webView, String trailingScript) {
    this.webView = webView;
    this.trailingScript = trailingScript;
  }

  private void runCommand(JsCommand scriptCommand) {
    if (scriptCommand == SHUTDOWN_COMMAND) {
      // Set before shutdown() so the executor counts as stopped even if shutdown throws.
      state = State.STOPPED.ordinal();
      try {
        webView.shutdown();
      } catch (Throwable t) {
        LOG.errorWithThrowable("Failed to shutdown webview", t);
      }
    } else {
      evaluateScript(scriptCommand.script());
    }
  }

  @SuppressLint("NewApi")
  private void evaluateScript(String script) {
    // Set before posting, so commands submitted in the meantime are queued instead of run.
    state = State.RUNNING.ordinal();
    if (!ScreenUtils.isMainThread()) {
      LOG.debugWithThrowable("Posting script for execution on the main thread", null);
      handler.sendMessage(handler.obtainMessage(0, script));
    } else {
      LOG.debugWithThrowable("executing js: " + sanitizeForLog(script), null);
      // wrap the script so errors go to the console, then append the trailing script
      String logScript = String.format(Locale.US, "try{%s}catch(ex){console.error(ex);};%s;", script, trailingScript)
          .replaceAll("[\u2029\u200b\u200c\u200d\uFEFF]", "")
          .replaceAll("[\u2028]", "\\\\n");
      if (forceUseLoadUrl) {
        LOG.debugWithThrowable("sForceUseLoadUrl: " + sanitizeForLog(script), null);
        // '%' has to be escaped inside a javascript: URL
        webView.loadUrl("javascript:" + logScript.replace("%", "%25"));
      } else {
        try {
          LOG.debugWithThrowable("evaluateJavascript: " + sanitizeForLog(script), null);
          webView.evaluateJavascript(logScript, null);
        } catch (IllegalStateException e) {
          LOG.errorWithThrowable("evaluateJavascript failed, falling back to loadUrl", e);
          // The flag is static, so every executor uses loadUrl from now on. The retry cannot
          // recurse again because the flag is already set.
          forceUseLoadUrl = true;
          evaluateScript(script);
        }
      }
    }
  }

  /**
   * The checks run in order and the first match decides the logged text. A script containing
   * "plainText" is always fully masked.
   */
  private String sanitizeForLog(String script) {
    String logString = script;
    if (logString.contains("plainText")) {
      logString = "********";
    } else if ((FileNameUtils.indexOf(script, ".setup")) != -1) {
      logString = "EN.setup";
    } else if ((FileNameUtils.indexOf(script, "auth")) != -1) {
      logString = "auth";
    } else if ((FileNameUtils.indexOf(script, "rte.content")) != -1) {
      logString = "rte.content";
    } else if (!ServiceLocator.features().isDebugLoggingEnabled() && (FileNameUtils.indexOf(script, "find")) != -1) {
      // find scripts are logged in full only with debug logging (internal and test builds)
      logString = "find";
    } else if ((FileNameUtils.indexOf(script, "paste")) != -1) {
      logString = "paste";
    }
    return logString;
  }

  /**
   * Either executes the command or puts it in a queue for execution once the web view is ready
   */
  public synchronized void submit(JsCommand scriptCommand) {
    // Only READY runs a command at once. Running it moves the state to RUNNING, so later
    // submissions wait for runNext.
    switch (State.values()[state]) {
      case READY:
        LOG.debugWithThrowable("executing directly", null);
        runCommand(scriptCommand);
        break;
      case STOPPED:
        LOG.errorWithThrowable("Command submitted after shutdown: " + scriptCommand, null);
        break;
      default:
        pendingCommands.add(scriptCommand);
    }
  }

  /**
   * Execute the initialization script
   */
  public synchronized void initialize(final String initScript, boolean runInitScriptEvenIfReady) {
    // Runs only from CREATED unless forced. The state becomes RUNNING, and READY is reached only
    // through runNext.
    if (state != State.CREATED.ordinal() && !runInitScriptEvenIfReady) {
      LOG.warnWithThrowable("this executor was already initialized", null);
      return;
    }
    LOG.debugWithThrowable("executing init script", null);
    evaluateScript(initScript);
  }

  /**
   * @return true if webview has been shut down. The command submission will fail (but won't throw)
   * once this returns true.
   */
  public synchronized boolean isShutDown() {
    return state == State.STOPPED.ordinal();
  }

  /**
   * Call after a script has completed. An empty queue makes the executor READY; otherwise the next
   * queued command runs.
   */
  public synchronized void runNext() {
    if (state == State.STOPPED.ordinal()) {
      LOG.errorWithThrowable("Webview is shut down, we should not be here", null);
    } else if (pendingCommands.isEmpty()) {
      state = State.READY.ordinal();
    } else {
      LOG.debugWithThrowable("executing from queue", null);
      runCommand(pendingCommands.remove());
    }
  }

  /**
   * Removes and returns the first queued command with this id, or null if none is pending.
   */
  public synchronized JsCommand takeCommandById(int id) {
    Iterator<JsCommand> iterator = pendingCommands.iterator();
    while (iterator.hasNext()) {
      JsCommand cmd = iterator.next();
      if (cmd.getId() == id) {
        iterator.remove();
        return cmd;
      }
    }
    return null;
  }

  @Override
  public boolean handleMessage(Message msg) {
    // Already on the main thread here, so evaluateScript runs the script instead of posting it
    // again.
    evaluateScript((String) msg.obj);
    return true;
  }

  public synchronized void reset() {
    // This also leaves STOPPED, and it drops queued commands, including a queued shutdown.
    state = State.CREATED.ordinal();
    pendingCommands.clear();
  }
}
