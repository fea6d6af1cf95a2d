package com.zenmerix.wedraw.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TVCodeActivityTest extends GameTestBase {

	@Test
	public void fourCharacterCodeJoinsTheRoom() {
		join("Ann");
		assertEquals(ROOM, app.getGateway().getRoomName());
		assertTrue(app.getGateway().isLoggedIn());
	}
}
