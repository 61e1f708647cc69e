/*
 * Passes a refresh result through an RxJava chain unchanged. A true result sets the launch state's
 * blockUsage flag; false leaves the flag as it was.
 */
package com.evernote.ui;

class RefreshSuccessMapper implements io.reactivex.functions.Function {
  final HomeActivity.LaunchState holder;

  RefreshSuccessMapper(HomeActivity.LaunchState holder) {
    this.holder = holder;
  }

  @Override
  public Object apply(Object o) throws Exception {
    Boolean result = (Boolean) o;
    HomeActivity.log.debugWithThrowable("refreshObs/refreshSuccess - OEMEngine - " + result, null);
    if (result)
      holder.blockUsage = true;
    return (Object) result;
  }
}
