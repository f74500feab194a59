/*
 * Wraps an XPath evaluation failure with a fixed message and error code 900.
 */
package com.zalnenor.android.min;

public final class InvalidXPathException extends VastException {

  public InvalidXPathException(Throwable cause) {
    super("Programming error: Invalid XPath!", cause);
  }

  @Override
  public final int getErrorCode() {
    return 900;
  }
}
