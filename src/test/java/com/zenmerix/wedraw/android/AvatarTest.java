/*
 * Tests how player avatars are shown. The bundled images appear when there is no avatar URL. A
 * downloaded image is fetched once and then comes from the cache on external storage. An image
 * still loads after the thread of the background loader has stopped. Images are read back from the
 * ImageView drawables and polled with waitFor, because loading happens off the UI thread.
 */
package com.zenmerix.wedraw.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.zenmerix.wedraw.android.component.PlayerBox;
import com.zenmerix.wedraw.android.gateway.ChatMessage;
import com.zenmerix.wedraw.android.util.BackgroundImageLoader;
import com.zenmerix.wedraw.android.util.FileUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AvatarTest extends GameTestBase {

	/**
	 * The bitmap that the ImageView shows, or null while it has no bitmap drawable yet.
	 */
	private Bitmap shown(View view) {
		ImageView image = (ImageView) view;
		return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
	}

	private String resource(View view) {
		waitFor("image shown", () -> shown(view) != null);
		String desc = shadowOf(shown(view)).getDescription();
		// Robolectric's description of a bitmap decoded from a resource contains the resource
		// path. The text after drawable/, up to the end of that line, is the resource name, for
		// example avatar or avatar2.
		return desc.substring(desc.indexOf("drawable/") + 9).split("\n")[0];
	}

	@Test
	public void bundledAvatarWhenThereIsNone() {
		Activity screen = open(AboutActivity.class);
		PlayerBox box = new PlayerBox(screen, null);
		// A blank URL counts as no avatar, so the bundled avatar resource is shown.
		box.setAvatar(" ");
		assertEquals("avatar", resource(box.findViewById(R.id.player_avatar)));
		ChatListAdapter rows = new ChatListAdapter(screen, app, List.of(new ChatMessage("5", "Bob", "hi"),
				new ChatMessage(String.valueOf(app.getGateway().getMyUserId()), "Ann", "hello")));
		ListView list = new ListView(screen);
		// Bob's row uses the right side with avatar. Ann's own row, matched by her gateway user
		// id, uses the left side with avatar2.
		assertEquals("avatar", resource(rows.getView(0, null, list).findViewById(R.id.player_avatar_right)));
		assertEquals("avatar2", resource(rows.getView(1, null, list).findViewById(R.id.player_avatar_left)));
	}

	@Test
	public void avatarUrlLoadsInBackgroundAndIsCached() throws Exception {
		// Makes FileUtil.isExternalStorageWritable return true for this test; the cache assertions
		// below expect a file on external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 7 by 5 PNG. Its size tells the downloaded image apart from the bundled one.
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_ARGB), "png", png);
		AtomicInteger hits = new AtomicInteger();
		// Port 0 lets the system pick a free port. The handler counts requests, so the test can
		// show that the second box did not download again.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/me.png", exchange -> {
			hits.incrementAndGet();
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		http.start();
		try {
			String url = "http://localhost:" + http.getAddress().getPort() + "/me.png";
			Activity screen = open(AboutActivity.class);
			for (int i = 0; i < 2; i++) {
				PlayerBox box = new PlayerBox(screen, null);
				box.setAvatar(url);
				View avatar = box.findViewById(R.id.player_avatar);
				waitFor("downloaded avatar", () -> shown(avatar) != null && shown(avatar).getWidth() == 7);
				assertEquals(5, shown(avatar).getHeight());
			}
			// Two boxes showed the image but the server saw one request, so the second box got its
			// image from the cache.
			assertEquals(1, hits.get());
			File[] cached = FileUtil.getExternalCacheDirAllApiLevels(app.getPackageName())
					.listFiles((dir, name) -> name.startsWith("tmp-" + url.hashCode()));
			assertNotNull(cached);
			assertEquals(1, cached.length);
			assertEquals(png.size(), cached[0].length());
		} finally {
			// Stops the HTTP server even when an assertion fails.
			http.stop(0);
		}
	}

	@Test
	public void avatarLoadsAfterTheLoaderWasCancelled() throws Exception {
		// Stops the shared loader thread first; the avatar below then has to load with that thread
		// gone.
		BackgroundImageLoader.INSTANCE.cancel();
		waitFor("loader stopped", () -> !BackgroundImageLoader.INSTANCE.isAlive());
		File png = File.createTempFile("avatar", ".png");
		png.deleteOnExit();
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_ARGB), "png", png);
		PlayerBox box = new PlayerBox(open(AboutActivity.class), null);
		// A file URI serves the image, so this test needs no HTTP server.
		box.setAvatar(png.toURI().toString());
		View avatar = box.findViewById(R.id.player_avatar);
		waitFor("avatar loaded", () -> shown(avatar) != null && shown(avatar).getWidth() == 7);
	}
}
