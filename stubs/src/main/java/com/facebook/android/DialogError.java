// Stand-in for the old Facebook sign-in SDK: the error reported when the stand-in sign-in dialog
// fails (e.g. OK pressed with a blank name).
package com.facebook.android;

public class DialogError extends Exception {
  public DialogError(String message) {
    super(message);
  }
}
