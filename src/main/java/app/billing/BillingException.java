/*
 * Checked exception carrying an InAppBillingApi.ResponseCode, built either from the code itself or
 * from its name.
 */
package app.billing;

public class BillingException extends Exception {

  private static final long serialVersionUID = 1L;
  private InAppBillingApi.ResponseCode mRespCode;

  public BillingException(String errMsg) {
    super("Got error response code: " + errMsg);
    // errMsg must be exactly a constant name, since valueOf throws IllegalArgumentException
    // otherwise.
    this.mRespCode = InAppBillingApi.ResponseCode.valueOf(errMsg);
  }

  public InAppBillingApi.ResponseCode getErrorCode() {
    return mRespCode;
  }

  public BillingException(InAppBillingApi.ResponseCode errCode) {
    super("Got error response code: " + errCode);
    this.mRespCode = errCode;
  }
}
