/*
 * Query parameter ERRORCODE carrying an error code as its decimal string, e.g. 303 gives "303".
 */
package com.zalnenor.android.min;

public final class ErrorCodeParam extends NameValuePair {

  public ErrorCodeParam(int errorCode) {
    super("ERRORCODE", String.valueOf(errorCode));
  }
}
