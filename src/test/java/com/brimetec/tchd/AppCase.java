package com.brimetec.tchd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brimetec.tchd.domin.PhotoInfo;
import com.brimetec.tchd.http.HttpUtil;
import com.brimetec.tchd.stubserver.StubServer;
import com.brimetec.tchd.util.SharepreferenceUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the server replacement, waiting for answers that come back on the main
 * looper, starting screens the way the app starts them, and setting up users on the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	private static final AtomicInteger PHONE = new AtomicInteger((int) (System.nanoTime() % 10000000));
	private static final ProxySelector NO_DEVICE = ProxySelector.getDefault();
	private static final List<URI> REQUESTED = Collections.synchronizedList(new ArrayList<URI>());
	/** The paths whose requests fail to connect: none while online (null), every one when empty. */
	private static volatile String[] offline;

	/**
	 * The device's network: it notes each URL the app requests, and sends those that are offline to
	 * a port where nothing listens.
	 */
	private static final ProxySelector DEVICE = new ProxySelector() {
		private final InetSocketAddress nowhere = closedPort();

		@Override
		public List<Proxy> select(URI uri) {
			REQUESTED.add(uri);
			String[] paths = offline;
			boolean cut = paths != null && paths.length == 0;
			for (String path : paths == null ? new String[0] : paths) {
				cut |= uri.getPath().endsWith(path);
			}
			return Collections.singletonList(cut ? new Proxy(Proxy.Type.HTTP, nowhere) : Proxy.NO_PROXY);
		}

		@Override
		public void connectFailed(URI uri, SocketAddress address, IOException e) {
		}
	};

	@Before
	public void startServer() {
		StubServer.start();
		Robolectric.setupContentProvider(MediaStore.class, android.provider.MediaStore.AUTHORITY);
		REQUESTED.clear();
		goOnline();
		ProxySelector.setDefault(DEVICE);
	}

	@After
	public void leaveTheDevice() {
		ProxySelector.setDefault(NO_DEVICE);
	}

	/** The URLs that the app requested in this test, as they went out. */
	protected static String requested() {
		synchronized (REQUESTED) {
			return REQUESTED.toString();
		}
	}

	/** The device has its network: the app's requests reach the server. */
	protected static void goOnline() {
		offline = null;
	}

	/**
	 * The device loses its network: every request of the app (or only those to the given paths) fails
	 * to connect until goOnline().
	 */
	protected static void goOffline(String... paths) {
		offline = paths;
	}

	private static InetSocketAddress closedPort() {
		try (ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			return new InetSocketAddress(closed.getInetAddress(), closed.getLocalPort());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the screen tells of the failed connection, with no progress dialog left showing. */
	protected static void waitForFailure() {
		waitForFailure(null);
	}

	/** Waits until the screen shows this toast (or, for null, the failed connection), with no progress dialog left showing. */
	protected static void waitForFailure(String toast) {
		waitFor("the failure to be shown with no progress dialog left", () -> {
			String shown = String.valueOf(ShadowToast.getTextOfLatestToast());
			Dialog dialog = ShadowDialog.getLatestDialog();
			return (toast == null ? shown.contains("Connection refused") : shown.equals(toast)) && !(dialog != null && dialog.isShowing());
		});
		ShadowToast.reset();
	}

	/**
	 * The device's media store, as far as the camera's file output asks it to scan the file (which
	 * Android does when an activity is started with a file: uri as EXTRA_OUTPUT).
	 */
	public static class MediaStore extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String path, android.os.Bundle extras) {
			android.os.Bundle scanned = new android.os.Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new File(path)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The camera: writes a photo where screen's last request for one points and answers it; returns its request code. */
	protected static int takePhoto(Activity screen) {
		org.robolectric.shadows.ShadowActivity.IntentForResult shot = shadowOf(screen).getNextStartedActivityForResult();
		android.net.Uri output = shot.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		try {
			Files.copy(photoFile().toPath(), new File(output.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, null);
		return shot.requestCode;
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

	/**
	 * Opens the screen of the app that from has just started, with the intent it was started with;
	 * what went to other apps (gallery, camera, phone) is passed over.
	 */
	protected static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		while (intent != null && intent.getComponent() == null) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		if (intent == null) {
			fail(from.getClass().getSimpleName() + " started no screen");
		}
		try {
			return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until from starts a screen of the app, then opens it. */
	protected static Activity waitForNext(final Activity from) {
		waitFor(from.getClass().getSimpleName() + " to start a screen", () -> {
			Intent intent = shadowOf(from).peekNextStartedActivity();
			while (intent != null && intent.getComponent() == null) {
				shadowOf(from).getNextStartedActivity();
				intent = shadowOf(from).peekNextStartedActivity();
			}
			return intent != null;
		});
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
			HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection(Proxy.NO_PROXY);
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

	/** The user id of an account, as login answers it. */
	protected static String userId(String phone, String password) {
		return api("common/login", "user_name", phone, "user_pwd", password, "token", "").getJSONObject("data").getString("id");
	}

	/**
	 * Registers an account and has it apply as a driver with a full profile and the three required
	 * credentials, which the server approves; returns its phone number.
	 */
	protected static String approvedDriver(String password) {
		String phone = register(password);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId(phone, password));
		params.put("real_name", "王师傅");
		params.put("city", "重庆市");
		params.put("id_card", "11010519491231002X");
		params.put("plate_num", "渝A12345");
		params.put("car_type", "1");
		params.put("style", "1");
		params.put("tonnage", "2");
		params.put("car_length", "1");
		List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
		Map<Integer, File> files = new HashMap<Integer, File>();
		for (String name : new String[] { "head_img", "j_img", "x_img", "y_img" }) {
			PhotoInfo photo = new PhotoInfo();
			photo.setName(name);
			files.put(photos.size(), photoFile());
			photos.add(photo);
		}
		HttpUtil.uploadSubmit(StubServer.start() + "driver/applyDriver", params, photos, files);
		return phone;
	}

	/** A small image file, as the camera or the gallery would give one. */
	protected static File photoFile() {
		try {
			File file = File.createTempFile("photo", ".jpg");
			file.deleteOnExit();
			android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(0xff3366cc);
			try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
				bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
			}
			return file;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Starts the app with a saved login under the given identity (1 owner, 2 driver), as a user who
	 * logged in before; the launcher logs in by itself and opens the main tabs, which are returned.
	 */
	protected static TabActivity logIn(String phone, String password, int identity) {
		Context context = RuntimeEnvironment.getApplication();
		SharepreferenceUtil prefs = SharepreferenceUtil.newInstance(context);
		prefs.saveAccount(phone);
		prefs.saveUserPsw(password);
		prefs.saveUserId(userId(phone, password));
		prefs.saveCurUserType(identity);
		return (TabActivity) waitForNext(launcher());
	}

	/** Starts the launcher that the manifest names, as the device's home screen does. */
	protected static Activity launcher() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		try {
			return launch(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the tab with this label on the main screen and returns the screen that it shows. */
	protected static Activity openTab(TabActivity main, String label) {
		TabWidget tabs = main.getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			if (label.contentEquals(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.home_item)).getText())) {
				tabs.getChildTabViewAt(i).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return main.getCurrentActivity();
			}
		}
		throw new AssertionError("no tab " + label);
	}

	/** The user comes back to a screen from the ones opened over it: it is paused and resumed. */
	protected static <T extends Activity> T comeBack(T activity) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The labels of the main tabs, in order. */
	protected static List<String> tabLabels(TabActivity main) {
		List<String> labels = new ArrayList<String>();
		TabWidget tabs = main.getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			labels.add(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.home_item)).getText().toString());
		}
		return labels;
	}

	/** The device gets a fix at this place (its network provider, as "lbs" asks for). */
	protected static void giveFix(double latitude, double longitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		location.setAccuracy(10);
		shadowOf(manager).simulateLocation(location);
	}
}
