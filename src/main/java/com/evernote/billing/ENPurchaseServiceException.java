/*
 * Carries a failed purchase-service reply as an ErrorRespCode, built either from the raw server
 * string or directly from an enum value.
 */
package com.evernote.billing;

import text2.ConstantUtils;

import logging.TaggedLogger;

public class ENPurchaseServiceException extends Exception {

  protected static final TaggedLogger LOGGER = TaggedLogger.forClass(ENPurchaseServiceException.class);
  private static final long serialVersionUID = 1L;

  private ENPurchaseServiceClient.ErrorRespCode respCode;

  public ENPurchaseServiceException(String errRespCode) {
    super("Got error response code: " + errRespCode);
    try {
      // valueOf is case-sensitive, so "bad_sku", or any code not in the enum, is logged and stored
      // as UNKNOWN.
      respCode = ENPurchaseServiceClient.ErrorRespCode.valueOf(errRespCode);
    } catch (IllegalArgumentException ex) {
      ConstantUtils.logErrorDetail("Unknown errRespCode:", errRespCode, LOGGER, null);
      respCode = ENPurchaseServiceClient.ErrorRespCode.UNKNOWN;
    }
  }

  public ENPurchaseServiceException(ENPurchaseServiceClient.ErrorRespCode errRespCode) {
    super("Got error response code: " + errRespCode);
    respCode = errRespCode;
  }

  public ENPurchaseServiceClient.ErrorRespCode getErrorCode() {
    return respCode;
  }
}
