package com.evernote.note.composer.richtext.ce;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Binds a piece of JS code that should be executed on the web view to an Id.
 */
public abstract class JsCommand {

  public static final AtomicInteger counter = new AtomicInteger();

  private final int mId;

  /**
   * Ids are matched by takeCommandById; SHUTDOWN_COMMAND uses Integer.MIN_VALUE.
   */
  protected JsCommand(int id) {
    mId = id;
  }

  abstract String script();

  public int getId() {
    return mId;
  }

}
