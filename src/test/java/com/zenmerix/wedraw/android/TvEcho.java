package com.zenmerix.wedraw.android;

import com.zenmerix.wedraw.android.gateway.Gateway;

import it.gotoandplay.smartfoxclient.SmartFoxClient;
import it.gotoandplay.smartfoxclient.data.User;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Private messages a gateway sent, as the stand-in server echoes each one back once it has it. */
final class TvEcho {
	private TvEcho() {
	}

	static List<String> of(Gateway gateway) throws Exception {
		Field field = Gateway.class.getDeclaredField("server");
		field.setAccessible(true);
		List<String> sent = new CopyOnWriteArrayList<String>();
		((SmartFoxClient) field.get(gateway)).addEventListener("onPrivateMessage", e -> {
			if (((User) e.getParams().get("sender")).getId() == gateway.getMyUserId())
				sent.add(e.getParams().getString("message"));
		});
		return sent;
	}
}
