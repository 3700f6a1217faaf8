package com.qualabex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.qualabex.activity.LoginActivity;
import com.qualabex.activity.MyApp;
import com.qualabex.tool.Url;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/** Test helpers: the main looper, the server stand-in over plain HTTP, and logging in as a user would. */
public final class Stub {
	private Stub() {
	}

	/** Runs the main looper until the condition holds (Volley delivers there), or fails after 10 s. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		// The deadline is wall-clock time. The 50 ms sleeps let network threads deliver between
		// rounds of the looper.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				// A null result counts as false.
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				Thread.sleep(50);
			}
		} catch (Exception e) {
			// Any exception from the condition or the sleep fails the test under the given name.
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for: " + what);
	}

	/** Lets replies already on their way arrive, for checks that nothing changed. */
	public static void settle() {
		// Ten rounds of 50 ms, about half a second. The final idle delivers whatever arrived
		// during the last sleep.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set and goes on waiting.
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** GET (form == null) or POST of url-encoded form pairs k1, v1, k2, v2... to a full URL or an app path. */
	public static String http(String url, String cookie, String... form) {
		try {
			// Anything not starting with "http" is a path under Url.MAIN, e.g. "client/index".
			HttpURLConnection c = (HttpURLConnection) new URL(url.startsWith("http") ? url : Url.MAIN + url)
					.openConnection();
			if (cookie != null) {
				c.setRequestProperty("Cookie", cookie);
			}
			// No form pairs means a GET.
			if (form.length > 0) {
				StringBuilder b = new StringBuilder();
				// Keys are sent as given and only values are encoded. An odd number of form
				// strings throws and becomes an AssertionError.
				for (int i = 0; i < form.length; i += 2) {
					b.append(i == 0 ? "" : "&").append(form[i]).append('=')
							.append(URLEncoder.encode(form[i + 1], "UTF-8"));
				}
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(b.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			// For status 400 and up the error body is returned instead. With no body the result is
			// "".
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				in.transferTo(out);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			throw new AssertionError(url, e);
		}
	}

	/** The latest code the stand-in "sent" to this phone. */
	public static String sms(String phone) {
		// Url.MAIN must contain "/app/". Otherwise the request goes to an app path unchanged.
		String reply = http(Url.MAIN.replace("/app/", "/stub/sms?phone=") + phone, null);
		// The leading greedy .* picks the last "code" in the reply. With no "code", the reply
		// comes back unchanged.
		return reply.replaceAll("(?s).*\"code\"\\s*:\\s*\"?(\\w+).*", "$1");
	}

	/** A phone number no other test uses: the count lives in a system property, shared by all test class loaders. */
	public static String newPhone() {
		// System.class is the same object for every class loader, so the read and the write of the
		// count cannot interleave.
		synchronized (System.class) {
			int n = Integer.getInteger("qualabex.test.phones", 0) + 1;
			System.setProperty("qualabex.test.phones", "" + n);
			// E.g. pid 48213 and n = 7 give "13782130007". From n = 10000 on, the number grows
			// past 11 digits.
			return String.format("137%04d%04d", ProcessHandle.current().pid() % 10000, n);
		}
	}

	/** Makes the stand-in answer the next request to this app path (e.g. "login") with HTTP 503. */
	public static void failNext(String path) {
		http(Url.MAIN.replace("/app/", "/stub/fail?path=") + path, null);
	}

	/** Registers a fresh user on the stand-in (no opened account, no card) and returns its name; password "pass12345". */
	public static String newUser() {
		String phone = newPhone();
		String name = "u" + phone;
		// The trace from the SMS reply must be sent back with the registration.
		String trace = http("sms/regist-sms", null, "phone", phone).replaceAll("(?s).*\"smaTrace\"\\s*:\\s*\"([^\"]*)\".*", "$1");
		http("regists", null, "userName", name, "custName", "测试", "identityCode", "110101199001011234", "phone", phone,
				"smsCode", sms(phone), "pwd", "pass12345", "invitationCode", "", "smsTrace", trace, "judge", "phone",
				"platform", "android");
		return name;
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Types text key by key, as on a keyboard: the field's input type decides which keys it takes. */
	public static void keys(Activity a, int id, String text) {
		EditText field = a.findViewById(id);
		// Clears first, so the keys build the whole value.
		field.setText("");
		// getEvents returns null for characters the virtual keyboard map cannot produce.
		for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
			field.dispatchKeyEvent(e);
		}
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	/** Logs in through LoginActivity as a user would and returns the app with its session. */
	public static MyApp login(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_name, name);
		type(login, R.id.et_login_pw, password);
		click(login, R.id.btn_login);
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		// Waits until the app reports a session.
		waitFor("login of " + name, app::getIsLogin);
		return app;
	}
}
