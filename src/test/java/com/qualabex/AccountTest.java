/*
 * Drives the login, registration, old-user migration, password reset and logout screens under
 * Robolectric, typing into fields and clicking as a user would. Each result is checked through
 * what the app shows or starts: the next started activity, the latest toast, a field's text, or
 * the application's login flag. Server replies arrive asynchronously, so checks on them go through
 * Stub.waitFor, while local validation toasts are read at once. After a path is passed to
 * Stub.failNext, the tests expect the next click to show the server-error toast and a repeat click
 * to go through.
 */
package com.qualabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qualabex.activity.GetPasswordActivity;
import com.qualabex.activity.LoginActivity;
import com.qualabex.activity.MainActivity;
import com.qualabex.activity.MyApp;
import com.qualabex.activity.OpenAccount;
import com.qualabex.activity.RegisterActivity;
import com.qualabex.activity.ResetPassword;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		// setup() takes the activity through create, start and resume; a null intent lets
		// Robolectric build a default one.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static Intent started(Activity a, Class<?> c) {
		// Waits until the activity has started something, then takes that intent off the queue;
		// callers pass it on to start the next screen the way the app would.
		Stub.waitFor(c.getSimpleName() + " started", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		// Checks the first queued start, so any extra start before the expected one also fails the
		// test.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private static void toast(String text) {
		// Only the latest toast is compared, so an earlier identical toast would pass; tests reset
		// ShadowToast before expecting the same message again.
		Stub.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static MyApp app() {
		return (MyApp) RuntimeEnvironment.getApplication();
	}

	@Test
	public void loginKeepsSessionAndCredentialsAndOpensTheWallet() {
		LoginActivity login = start(LoginActivity.class, null);
		Stub.type(login, R.id.et_login_name, "demo");
		Stub.type(login, R.id.et_login_pw, "demo12345");
		Stub.click(login, R.id.btn_login);
		// The main screen is built from the intent the login screen sent.
		MainActivity main = start(MainActivity.class, started(login, MainActivity.class));
		// A successful login must set the flag and close the login screen.
		assertTrue(app().getIsLogin() && login.isFinishing());

		// A fresh login screen shows what was saved from the last login.
		LoginActivity again = start(LoginActivity.class, null);
		assertEquals("demo", text(again, R.id.et_login_name));
		// only the name is kept; no password is stored or refilled
		assertEquals("", text(again, R.id.et_login_pw));
		assertFalse(again.getSharedPreferences(LoginActivity.DATABASE, 0).contains("password"));

		Stub.click(main, R.id.tv_mywallet);
		// The wallet is a tab inside the main screen, so clicking it starts no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		// Reads the balance the server reports for this session by pulling the quoted value after
		// a balance key out of the reply, so no figure is fixed in the test.
		String balance = Stub.http("client/index", app().getCookie())
				.replaceAll("(?s).*\"balance\"\\s*:\\s*\"([^\"]*)\".*", "$1");
		// The tab's views may not exist until it is created, hence the null check before reading
		// the text.
		Stub.waitFor("wallet balance " + balance, () -> main.findViewById(R.id.tv_mywallet_balance) != null
				&& balance.equals(text(main, R.id.tv_mywallet_balance)));
	}

	@Test
	public void loginRefusesEmptyFieldsWrongPasswordAndUnknownName() {
		LoginActivity login = start(LoginActivity.class, null);
		Stub.click(login, R.id.btn_login);
		// Empty-field checks happen before any request, so their toast can be read at once.
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		Stub.type(login, R.id.et_login_name, "demo");
		Stub.click(login, R.id.btn_login);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		Stub.type(login, R.id.et_login_pw, "wrong1234");
		Stub.click(login, R.id.btn_login);
		toast("密码错误"); // the refusal comes without a Set-Cookie header
		// a name the new system doesn't know is checked as an old-system user
		Stub.type(login, R.id.et_login_name, "nobody" + Stub.newPhone());
		Stub.click(login, R.id.btn_login);
		toast("用户名或密码错误");
		// a failed old-user check or login is told, not dropped
		Stub.failNext("jiaoyanOldUser");
		Stub.click(login, R.id.btn_login);
		toast("服务器访问异常");
		// Reset so the next server-error toast can't be matched by the previous one.
		ShadowToast.reset();
		Stub.type(login, R.id.et_login_name, "demo");
		Stub.type(login, R.id.et_login_pw, "demo12345");
		Stub.failNext("login");
		Stub.click(login, R.id.btn_login);
		toast("服务器访问异常");
		// Lets pending work finish before asserting that nobody is logged in and nothing was
		// opened.
		Stub.settle();
		assertFalse(app().getIsLogin());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void oldUserIsMovedOverAndOpensTheAccount() {
		LoginActivity login = start(LoginActivity.class, null);
		Stub.type(login, R.id.et_login_name, "olduser");
		Stub.type(login, R.id.et_login_pw, "old12345");
		// The first migration attempt fails; the second click goes through and opens the account
		// screen.
		Stub.failNext("qianyi-regist");
		Stub.click(login, R.id.btn_login);
		toast("服务器访问异常");
		Stub.click(login, R.id.btn_login);
		OpenAccount open = start(OpenAccount.class, started(login, OpenAccount.class));
		Stub.click(open, R.id.btn_open_yes);
		// Opening an account with an empty name is refused before the ID number is checked.
		toast("请输入正确姓名");
		Stub.type(open, R.id.et_open_name, "王五");
		Stub.type(open, R.id.et_open_idcode, "11010119800202345X");
		Stub.click(open, R.id.btn_open_yes);
		toast("开户成功，请登录");

		// Logs in directly as the migrated user, then asks the server whether the personal account
		// is now open.
		MyApp app = Stub.login("olduser", "old12345");
		assertTrue(Stub.http("api/user/is-open-personal?custNo", app.getCookie()).contains("\"true\""));
	}

	@Test
	public void registerSendsCodeAndOpensLoginFilledIn() {
		RegisterActivity reg = start(RegisterActivity.class, null);
		String phone = Stub.newPhone();
		Stub.type(reg, R.id.et_regist_phone, phone);
		Button code = reg.findViewById(R.id.btn_regist_phone_test);
		// Each of the two calls behind a code request, the phone check and the SMS send, is failed
		// once in turn, and each failure must end in a toast.
		for (String path : new String[] { "api/user/isPhoneExist", "sms/regist-sms" }) {
			ShadowToast.reset();
			Stub.failNext(path);
			code.performClick();
			toast("服务器访问异常");
		}
		code.performClick();
		// The third click succeeds, and the countdown disables the button.
		Stub.waitFor("code sent", () -> !code.isEnabled());

		// The user name is r plus the phone, which keeps it unique per run; the code comes from
		// Stub.sms for that phone.
		fill(reg, "r" + phone, Stub.sms(phone), "pass12345", "pass12345");
		ShadowToast.reset();
		Stub.failNext("regists");
		Stub.click(reg, R.id.btn_regist);
		toast("服务器访问异常");
		// The progress dialog must be closed after the failed registration.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Stub.click(reg, R.id.btn_regist);
		// After registering, the login screen opens with both the name and the password filled in.
		LoginActivity login = start(LoginActivity.class, started(reg, LoginActivity.class));
		assertEquals("r" + phone, text(login, R.id.et_login_name));
		assertEquals("pass12345", text(login, R.id.et_login_pw));
	}

	/**
	 * Fills every registration field except the phone number, which the tests set separately.
	 */
	private static void fill(Activity reg, String user, String sms, String pw, String pw2) {
		Stub.type(reg, R.id.et_regist_username, user);
		Stub.type(reg, R.id.et_regist_custname_main, "测试");
		Stub.type(reg, R.id.et_regist_idcode_main, "110101199001011234");
		Stub.type(reg, R.id.et_regist_phone_test, sms);
		Stub.type(reg, R.id.et_regist_password, pw);
		Stub.type(reg, R.id.et_regist_password_new, pw2);
	}

	@Test
	public void registerRefusesBadPhoneEmptyFieldsTakenNameAndBadPasswords() {
		RegisterActivity reg = start(RegisterActivity.class, null);
		// A ten-digit number is refused before any request is made.
		Stub.type(reg, R.id.et_regist_phone, "1380000000");
		Stub.click(reg, R.id.btn_regist_phone_test);
		assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
		Stub.type(reg, R.id.et_regist_phone, "13800000001");
		Stub.click(reg, R.id.btn_regist_phone_test);
		toast("该手机号已被注册");
		// The button stays enabled, so no countdown was started for a taken number.
		assertTrue(reg.findViewById(R.id.btn_regist_phone_test).isEnabled());

		// Clears the phone so every field is checked. Each pass expects the refusal for the next
		// empty field, then fills that field and clicks again, so the arrays must list the fields
		// in the order the screen checks them.
		Stub.type(reg, R.id.et_regist_phone, "");
		int[] fields = { R.id.et_regist_username, R.id.et_regist_custname_main, R.id.et_regist_idcode_main,
				R.id.et_regist_phone, R.id.et_regist_phone_test };
		String[] refusals = { "用户名不能为空", "姓名不能为空", "身份证号不能为空", "电话号码不能为空", "验证码不能为空" };
		for (int k = 0; k < fields.length; k++) {
			Stub.click(reg, R.id.btn_regist);
			assertEquals(refusals[k], ShadowToast.getTextOfLatestToast());
			// Any non-empty value passes the empty-field check, so one number fills every field.
			Stub.type(reg, fields[k], "13700000000");
		}
		String phone = Stub.newPhone();
		Stub.type(reg, R.id.et_regist_phone, phone);
		// The name demo is already taken, so this attempt is refused on the name.
		fill(reg, "demo", "123456", "pass12345", "pass12345");
		Stub.click(reg, R.id.btn_regist);
		toast("该用户名已被注册过");
		fill(reg, "r" + phone, "123456", "pass12345", "pass54321");
		Stub.click(reg, R.id.btn_regist);
		toast("输入的密码不一致");
		// Seven characters are refused; passwords need at least 8.
		fill(reg, "r" + phone, "123456", "pass123", "pass123");
		Stub.click(reg, R.id.btn_regist);
		toast("密码必须大于等于8位");
		// a failed user-name check closes the progress dialog and says so
		for (String path : new String[] { "isOldSystemUser", "api/user/isUserNameExist" }) {
			ShadowToast.reset();
			Stub.failNext(path);
			Stub.click(reg, R.id.btn_regist);
			toast("服务器访问异常");
			// Each failure must close the progress dialog.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void forgottenPasswordIsResetAndTheNewOneLogsIn() {
		String name = Stub.newUser();
		// The phone is the user name without its first character.
		String phone = name.substring(1);
		LoginActivity login = start(LoginActivity.class, null);
		Stub.click(login, R.id.tv_login_getpassword);
		GetPasswordActivity get = start(GetPasswordActivity.class, started(login, GetPasswordActivity.class));
		Stub.type(get, R.id.et_getpwd_phone, phone);
		Stub.click(get, R.id.btn_getpwd_getsms);
		// A successful code request starts the countdown, which disables the button.
		Stub.waitFor("countdown", () -> !get.findViewById(R.id.btn_getpwd_getsms).isEnabled());
		Stub.type(get, R.id.et_getpwd_sms, Stub.sms(phone));
		Stub.click(get, R.id.btn_getpwd_next);
		ResetPassword reset = start(ResetPassword.class, started(get, ResetPassword.class));
		Stub.type(reset, R.id.et_reset_password, "newpass123");
		Stub.type(reset, R.id.et_reset_password_new, "newpass123");
		// The first reset fails with a toast; the second one must go through and reopen login.
		Stub.failNext("retrieve/reset/pwd");
		Stub.click(reset, R.id.btn_reset_yes);
		toast("服务器访问异常");
		Stub.click(reset, R.id.btn_reset_yes);
		started(reset, LoginActivity.class);

		// The new password must now log in.
		assertTrue(Stub.login(name, "newpass123").getIsLogin());
	}

	@Test
	public void forgottenPasswordRefusesUnknownPhoneWrongCodeAndBadPasswords() {
		GetPasswordActivity get = start(GetPasswordActivity.class, null);
		Stub.type(get, R.id.et_getpwd_phone, Stub.newPhone());
		Stub.click(get, R.id.btn_getpwd_getsms);
		toast("该手机号未注册");
		// A known number with a wrong code is refused before the reset screen opens.
		Stub.type(get, R.id.et_getpwd_phone, "13800000003");
		Stub.type(get, R.id.et_getpwd_sms, "000000");
		Stub.click(get, R.id.btn_getpwd_next);
		toast("验证码不正确");

		// Started directly to test its local checks, which run before any request.
		ResetPassword reset = start(ResetPassword.class, null);
		Stub.type(reset, R.id.et_reset_password, "newpass123");
		Stub.type(reset, R.id.et_reset_password_new, "newpass124");
		Stub.click(reset, R.id.btn_reset_yes);
		assertEquals("两次密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		Stub.type(reset, R.id.et_reset_password, "pass123");
		Stub.type(reset, R.id.et_reset_password_new, "pass123");
		Stub.click(reset, R.id.btn_reset_yes);
		assertEquals("密码太短，请重新输入", ShadowToast.getTextOfLatestToast());
		// Lets pending work finish, then asserts that neither screen opened anything.
		Stub.settle();
		assertNull(shadowOf(get).getNextStartedActivity());
		assertNull(shadowOf(reset).getNextStartedActivity());
	}

	@Test
	public void moreTabShowsLogoutWhenLoggedInAndRegisterLoginAfterIt() {
		MyApp app = Stub.login("demo", "demo12345");
		MainActivity main = start(MainActivity.class, null);
		Stub.click(main, R.id.tv_more);
		Stub.settle();
		Button left = main.findViewById(R.id.btn_about_left);
		Button right = main.findViewById(R.id.btn_about_right);
		// While logged in, the left button is hidden and the right one logs out.
		assertEquals(View.GONE, left.getVisibility());
		assertEquals("退出", right.getText().toString());

		// Logging out must clear the login flag and turn the buttons into register and login at
		// once.
		right.performClick();
		assertFalse(app.getIsLogin());
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals("注册", left.getText().toString());
		assertEquals("登录", right.getText().toString());
		left.performClick();
		started(main, RegisterActivity.class);
		right.performClick();
		started(main, LoginActivity.class);
	}

	@Test
	public void moreTabShowsLogoutOnReturnFromTheLoginItOpened() {
		// Keeps the controller so the test can take the screen through the background and back.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		Stub.click(main, R.id.tv_more);
		Stub.settle();
		Stub.click(main, R.id.btn_about_right);
		started(main, LoginActivity.class);
		// The login happens while the main screen is in the background; the tab must show logout
		// when the screen returns.
		Stub.login("demo", "demo12345");
		// Mimics coming back to the main screen from the login screen it opened.
		c.pause().stop().restart().start().resume();
		Stub.settle();
		assertEquals(View.GONE, main.findViewById(R.id.btn_about_left).getVisibility());
		assertEquals("退出", text(main, R.id.btn_about_right));
	}
}
