// Stand-in for the old Facebook sign-in SDK: parses the stand-in's JSON responses.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
  private Util() {}

  /** Throws FacebookError when the response carries an "error" object. */
  public static JSONObject parseJson(String response) throws JSONException, FacebookError {
    JSONObject json = new JSONObject(response);
    JSONObject error = json.optJSONObject("error");
    if (error != null) {
      throw new FacebookError(error.optString("message", "Unknown error"));
    }
    return json;
  }
}
