// Stand-in for the old Facebook sign-in SDK: runs the stand-in Facebook.request() on a new
// background thread and reports the result to the listener.
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
  private final Facebook facebook;

  public AsyncFacebookRunner(Facebook facebook) {
    this.facebook = facebook;
  }

  public void request(final String graphPath, final RequestListener listener) {
    new Thread(() -> {
      try {
        listener.onComplete(facebook.request(graphPath));
      } catch (FileNotFoundException e) {
        listener.onFileNotFoundException(e);
      } catch (MalformedURLException e) {
        listener.onMalformedURLException(e);
      } catch (IOException e) {
        listener.onIOException(e);
      } catch (FacebookError e) {
        listener.onFacebookError(e);
      }
    }, "AsyncFacebookRunner").start();
  }

  public interface RequestListener {
    void onComplete(String response);

    void onIOException(IOException e);

    void onFileNotFoundException(FileNotFoundException e);

    void onMalformedURLException(MalformedURLException e);

    void onFacebookError(FacebookError e);
  }
}
