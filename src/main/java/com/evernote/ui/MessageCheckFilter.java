package com.evernote.ui;

class MessageCheckFilter implements zo.k_2 {

  @Override
  public boolean test(Object o) throws Exception {
    Boolean hasMessages = (Boolean) o;
    HomeActivity.log.debug("messageCheckObs(): filter:" + !hasMessages, null);
    // Lets the stream continue only when no messages were found.
    return !hasMessages;
  }
}
