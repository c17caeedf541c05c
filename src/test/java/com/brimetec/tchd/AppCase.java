package com.brimetec.tchd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brimetec.tchd.stubserver.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the server replacement, waiting for answers that come back on the main
 * looper, starting screens the way the app starts them, and setting up users on the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	private static final AtomicInteger PHONE = new AtomicInteger((int) (System.nanoTime() % 10000000));

	@Before
	public void startServer() {
		StubServer.start();
	}

	/** Idles the main looper until the condition holds, for ten seconds at the most. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("waited in vain for " + what);
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the screen that from has just started, with the intent it was started with. */
	protected static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			fail(from.getClass().getSimpleName() + " started no screen");
		}
		try {
			return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until from starts a screen, then opens it. */
	protected static Activity waitForNext(final Activity from) {
		final Intent[] started = new Intent[1];
		waitFor(from.getClass().getSimpleName() + " to start a screen", () -> (started[0] = shadowOf(from).peekNextStartedActivity()) != null);
		return next(from);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (!view.performClick()) {
			fail("nothing listens to " + activity.getResources().getResourceEntryName(id));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void waitForToast(String toast) {
		waitFor("the toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A new eleven-digit mainland mobile number. */
	protected static String newPhone() {
		return "139" + String.format("%08d", PHONE.incrementAndGet() % 100000000);
	}

	/** Calls the server replacement directly (for setting up what a test does not exercise itself). */
	protected static JSONObject api(String path, String... nameValues) {
		try {
			StringBuilder url = new StringBuilder(StubServer.start()).append(path);
			for (int i = 0; i < nameValues.length; i += 2) {
				url.append(i == 0 ? '?' : '&').append(nameValues[i]).append('=')
						.append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			conn.setRequestMethod("POST");
			try (InputStream in = conn.getInputStream()) {
				return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Registers a new account with the given password on the server and returns its phone number. */
	protected static String register(String password) {
		String phone = newPhone();
		api("common/register", "user_acount", phone, "password", password, "referee", "");
		return phone;
	}
}
