/*
 * Single-method callback for delivering DrawViewEvent objects through sendEvent.
 */
package com.zenmerix.wedraw.android.component;

public interface DrawViewCallback {

	void sendEvent(DrawViewEvent event);

}
