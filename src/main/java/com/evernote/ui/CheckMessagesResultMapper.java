/*
 * Maps a message-check result in an RxJava chain. It stores the Boolean as the launch state's
 * shouldExtend flag, logs it, and emits the same value unchanged.
 */
package com.evernote.ui;

class CheckMessagesResultMapper implements io.reactivex.functions.Function {
  final HomeActivity.LaunchState holder;

  CheckMessagesResultMapper(HomeActivity.LaunchState holder) {
    this.holder = holder;
  }

  @Override
  public Object apply(Object o) throws Exception {
    Boolean hasMessages = (Boolean) o;
    holder.shouldExtend = hasMessages;
    HomeActivity.log.debugWithThrowable("messageCheckObs/checkHasMessagesCompleted - OEMEngine - mHasMessagesReturnValue = " + holder.shouldExtend, null);
    return (Object) hasMessages;
  }
}
