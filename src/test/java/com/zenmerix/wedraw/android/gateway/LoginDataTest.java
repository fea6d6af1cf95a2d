/*
 * Shows how LoginData builds the login username and password from its arguments in three cases
 * that differ in the second argument. Case 1 joins the name and two of the values with DELIMITER_1
 * and uses the last argument as the password. Case 2 uses the bare name, with every argument after
 * the name joined by "~" as the password. Case 3 yields null for both.
 */
package com.zenmerix.wedraw.android.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LoginDataTest {

	@Test
	public void loginVersionsBuildUsernameAndPassword() {
		LoginData v1 = new LoginData("bob", 1, "1.6", 2, 2, "42", "2774");
		assertEquals("bob" + GatewayConstants.DELIMITER_1 + "2" + GatewayConstants.DELIMITER_1 + "42", v1.generateUsername());
		assertEquals("2774", v1.generatePassword());

		LoginData v2 = new LoginData("bob", 2, "1.6", 2, 1, "-1", "2774");
		assertEquals("bob", v2.generateUsername());
		// Starts from the second argument: "2" here, then "1.6", 2, 1, "-1", "2774".
		assertEquals("2~1.6~2~1~-1~2774", v2.generatePassword());

		// Only the second argument differs from v2, and that alone makes both results null.
		LoginData v3 = new LoginData("bob", 3, "1.6", 2, 1, "-1", "2774");
		assertNull(v3.generateUsername());
		assertNull(v3.generatePassword());
	}
}
