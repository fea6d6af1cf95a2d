package com.zenmerix.wedraw.android.gateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs GatewayTester.main under Robolectric (Gateway logs through android.util.Log) and keeps the
 * process alive a few seconds so its events print. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayTesterRunner {

	@Test
	public void main() throws Exception {
		String args = System.getProperty("main.args", "");
		GatewayTester.main(args.isEmpty() ? new String[0] : args.split(" "));
		Thread.sleep(Long.getLong("main.seconds", 5) * 1000L);
	}
}
