/*
 * Lets a message-check result through only when it is false, so the chain continues only when no
 * messages were found.
 */
package com.evernote.ui;

class MessageCheckFilter implements io.reactivex.functions.Predicate {

  @Override
  public boolean test(Object o) throws Exception {
    Boolean hasMessages = (Boolean) o;
    HomeActivity.log.debugWithThrowable("messageCheckObs(): filter:" + !hasMessages, null);
    return !hasMessages;
  }
}
