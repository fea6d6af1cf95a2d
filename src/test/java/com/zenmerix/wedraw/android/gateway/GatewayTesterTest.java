/*
 * Starts a GameServer on port 9339 and runs GatewayTester.main with no arguments while capturing
 * System.out. It polls the output until two "userList " lines appear or five seconds pass. It then
 * checks that two users logged in and joined room 2774, in the order user1 then user2.
 */
package com.zenmerix.wedraw.android.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class GatewayTesterTest {

	private static int count(String text, String part) {
		// Splitting on the quoted text with limit -1 keeps trailing empty pieces, so a match at
		// the end still counts. For example, "a x b x" split on "x" gives 3 pieces, which means 2
		// matches.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void logsTwoUsersIntoTheRoomAndPrintsTheirEvents() throws Exception {
		GameServer server = new GameServer(9339, 0, "2774");
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer the poll loop reads.
		System.setOut(new PrintStream(out, true));
		try {
			server.start();
			GatewayTester.main(new String[0]);
			long end = System.currentTimeMillis() + 5000;
			while (count(out.toString(), "userList ") < 2 && System.currentTimeMillis() < end) Thread.sleep(20);
		} finally {
			// Standard output is restored and the server stopped even when main or the wait
			// throws.
			System.setOut(stdout);
			server.stop();
		}
		String printed = out.toString();
		assertEquals(printed, 2, count(printed, "onLogin()"));
		assertEquals(printed, 2, count(printed, "onJoinRoom()"));
		assertEquals(printed, 2, count(printed, "roomName 2774"));
		assertTrue(printed, printed.indexOf("myUserName user1") < printed.indexOf("myUserName user2"));
		// user2 appears in a user list with id 3.
		assertTrue(printed, printed.contains("userList [User[id=3, name=user2,"));
	}
}
