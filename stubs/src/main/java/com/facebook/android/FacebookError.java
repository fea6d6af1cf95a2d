// Stand-in for the old Facebook sign-in SDK: the error thrown when a stand-in response carries an
// "error" object.
package com.facebook.android;

public class FacebookError extends RuntimeException {
  public FacebookError(String message) {
    super(message);
  }
}
