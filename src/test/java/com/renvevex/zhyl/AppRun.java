package com.renvevex.zhyl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.renvevex.zhyl.acts.LoginActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Runs the app as the phone does, against the stand-in server: used by the tests and the README's start. */
public final class AppRun {

	/** Starts the stand-in server once per JVM, unless zhyl.server.address already points at one. */
	public static synchronized void useStandInServer() throws Exception {
		if (System.getProperty("zhyl.server.address") == null) {
			int port = StandInServer.start(0).port();
			System.setProperty("zhyl.server.address", "http://127.0.0.1:" + port + "/ZHYLT");
			System.setProperty("zhyl.image.prefix", "http://127.0.0.1:" + port + "/");
		}
	}

	private static int lastPhone = (int) (System.nanoTime() % 50000000);

	/** Posts a form to one of the stand-in server's type codes and gives back the reply's text. */
	public static String call(String type, String form) throws Exception {
		URL url = new URL(System.getProperty("zhyl.server.address") + "/Page/APPDataInterface/userHandler.ashx?type=" + type);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Registers a new user with password 123456 on the stand-in server and gives back the phone. */
	public static synchronized String newUser() throws Exception {
		String phone = "138" + String.format("%08d", ++lastPhone);
		call("S0002", "tel=" + phone);
		call("S0003", "tel=" + phone + "&pwd=123456");
		return phone;
	}

	/** Logs in on the login page as a user does and gives back the main page it opens. */
	public static Activity logIn(String phone) throws Exception {
		Activity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		((EditText) login.findViewById(R.id.et_user_mobile)).setText(phone);
		((EditText) login.findViewById(R.id.et_user_pwd)).setText("123456");
		login.findViewById(R.id.tv_login).performClick();
		waitFor(() -> login.isFinishing());
		return next(login);
	}

	/** The user's id on the stand-in server. */
	public static String userId(String phone) throws Exception {
		return new JSONObject(call("S0001", "tel=" + phone + "&pwd=123456")).getJSONObject("data").getString("id");
	}

	/** Launches the manifest's launcher activity. */
	public static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return start(intent);
	}

	/** Creates, starts and resumes the activity that an intent names. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the page that an activity asked for last, as the system would. */
	public static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no page was opened from " + from.getClass().getSimpleName());
		}
		return start(intent);
	}

	/** Hands the result of a page that has finished back to the page that opened it. */
	public static void returnTo(Activity opener, Activity page) {
		shadowOf(opener).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}

	public static void type(Activity page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	public static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds, letting the app's worker threads answer. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Leaves a page as the system does, pausing, stopping and destroying it, before the main thread runs a reply. */
	public static void leave(Activity page) {
		Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		instrumentation.callActivityOnPause(page);
		instrumentation.callActivityOnStop(page);
		instrumentation.callActivityOnDestroy(page);
	}

	/** Waits for the one request that is out to post its reply to the main looper, and runs it. */
	public static void runTheReply() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A page's private field, such as the code that a text message would bring. */
	public static Object field(Object owner, String name) {
		try {
			java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The first shown view of a type under a view, or null. */
	public static View find(View view, Class<? extends View> type) {
		if (type.isInstance(view) && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The address of the web page that is on screen, or "". */
	public static String shownPage(Activity activity) {
		WebView page = (WebView) find(activity.getWindow().getDecorView(), WebView.class);
		return page == null ? "" : shadowOf(page).getLastLoadedUrl();
	}

	/** Writes a JPEG of the given size, as a camera or the gallery would hold it. */
	public static void writeJpeg(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}

	/** The texts of every shown TextView under a view, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The phone's media provider as far as starting the camera needs: the scanned file's Uri is the file's own. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
