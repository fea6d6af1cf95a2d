package com.zenmerix.wedraw.android.component;

/**
 * Allows the user to implement a listener for when an action bar button is clicked
 */
public interface ActionBarClickListener {

	/**
	 * Returns a boolean so the caller can tell whether the click was handled.
	 */
	public boolean onClick(int itemId);

}
