/*
 * Drives the invest flow under Robolectric against the server reached through Stub: a user logs
 * in, opens an account and funds it, then goes from a product's details screen, through the
 * calculator or WantInvestActivity, to the pay page. The helpers chain these steps. details builds
 * a screen with the home list's extras, next and dialog wait for the started intent or a new alert
 * dialog, and confirm clicks the negative button and idles the main looper so the async handlers
 * run. Results are read back from the server with Stub.http, so each assertion compares the screen
 * with what the server holds. Each test logs in a fresh user from Stub.newUser.
 */
package com.qualabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualabex.activity.CalculatorActivity;
import com.qualabex.activity.LoginActivity;
import com.qualabex.activity.MyApp;
import com.qualabex.activity.MyBankCard;
import com.qualabex.activity.NetBankInvestActivity;
import com.qualabex.activity.ProductDetailsActiivity_u;
import com.qualabex.activity.ProductDetailsActivity;
import com.qualabex.activity.RechargeActivity;
import com.qualabex.activity.WantInvestActivity;
import com.qualabex.tool.Url;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** Calculator, the details' invest buttons, WantInvestActivity and the pay page. */
@RunWith(RobolectricTestRunner.class)
public class InvestTest {

	@Test
	public void calculatorShowsInterestAndTotalAndItsButtonInvests() throws Exception {
		// Logging in comes first, because without a session the details screen's invest button
		// leads to LoginActivity, as the next test shows.
		login(Stub.newUser());
		Activity d = details(ProductDetailsActivity.class, "P1001");
		Stub.click(d, R.id.img_pro_det_counter);
		// Robolectric only records the intent that the counter image started, so the calculator is
		// built from that intent.
		CalculatorActivity c = Robolectric.buildActivity(CalculatorActivity.class, next(d)).setup().get();
		// Typing waits until the invest button is visible, which marks the end of the calculator's
		// load.
		Stub.waitFor("calculator", () -> c.findViewById(R.id.btn_calculator_invest).getVisibility() == View.VISIBLE);
		// Interest is 10000 × 9% × 6/12 = 450. It shows with two decimals, while the total 10450
		// shows as a plain float string.
		Stub.type(c, R.id.et_calcuator_invest, "10000"); // 9% for 6 months
		assertEquals("450.00", text(c, R.id.tv_calculator_rate));
		assertEquals("10450.0", text(c, R.id.tv_calculator_amount));
		// The failing attempts come first, so they must leave the button able to reopen the
		// dialog. After openAccount succeeds, the same button moves on to WantInvestActivity.
		openAccountFails(c, R.id.btn_calculator_invest);
		openAccount(c, R.id.btn_calculator_invest);
		Stub.click(c, R.id.btn_calculator_invest);
		Intent i = next(c);
		assertEquals(WantInvestActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("P1001", i.getStringExtra("id"));

		Locale was = Locale.getDefault();
		// Under a locale that writes a decimal comma, the expected text is still the dot form, so
		// the calculator's output must not follow the default locale.
		Locale.setDefault(Locale.GERMANY); // a decimal comma
		try {
			CalculatorActivity g = Robolectric.buildActivity(CalculatorActivity.class, new Intent().putExtra("id", "P1001")).setup().get();
			Stub.waitFor("calculator", () -> g.findViewById(R.id.btn_calculator_invest).getVisibility() == View.VISIBLE);
			Stub.type(g, R.id.et_calcuator_invest, "10000");
			assertEquals("450.00", text(g, R.id.tv_calculator_rate));
			assertEquals("10450.0", text(g, R.id.tv_calculator_amount));
		} finally {
			// Restoring the locale in finally keeps a failed assertion from changing the locale
			// for later tests in the same JVM.
			Locale.setDefault(was);
		}
	}

	@Test
	public void investButtonLogsInOpensTheAccountThenInvests() throws Exception {
		Activity d = details(ProductDetailsActivity.class, "P1001");
		Stub.click(d, R.id.btn_pro_det_invest);
		// screen consumes the started LoginActivity intent, so next later sees only newer intents.
		assertEquals(LoginActivity.class.getName(), screen(d));
		login(Stub.newUser());
		AlertDialog open = dialog(d, R.id.btn_pro_det_invest);
		((EditText) open.findViewById(R.id.et_regist_custname)).setText("王五");
		confirm(open);
		// With the ID code empty, the dialog is refused with a toast before anything is sent.
		assertEquals("请输入正确姓名身份证号", ShadowToast.getTextOfLatestToast());
		openAccountFails(d, R.id.btn_pro_det_invest);
		// The U-plan details screen's own invest button must handle the same open-account
		// failures.
		openAccountFails(details(ProductDetailsActiivity_u.class, "P1002"), R.id.btn_pro_det_u_invest);
		openAccount(d, R.id.btn_pro_det_invest);
		Stub.click(d, R.id.btn_pro_det_invest);
		Intent i = next(d);
		assertEquals(WantInvestActivity.class.getName(), i.getComponent().getClassName());
		// Joining the two extras with "|" lets one assertion check both model and deadLineType.
		assertEquals("普通|B027000", i.getStringExtra("model") + "|" + i.getStringExtra("deadLineType"));

		Activity u = details(ProductDetailsActiivity_u.class, "P1002"); // U plan: a confirm dialog first
		// The U screen's invest dialog is opened only after its terms list has rows.
		Stub.waitFor("U plan terms", () -> ((ListView) u.findViewById(R.id.lv_produc_det_u)).getCount() > 0);
		confirm(dialog(u, R.id.btn_pro_det_u_invest));
		i = next(u);
		assertEquals("u计划|1", i.getStringExtra("model") + "|" + i.getStringExtra("io"));
	}

	@Test
	public void fromBaseNumCouponsCappedByThePrivilegeSumThenThePayPageBuys() throws Exception {
		// The balance starts at 5000, while product amounts on the server are kept in hundredths
		// of a yuan.
		MyApp app = fund(opened(), 5000);
		// rAmountSum is read before buying, so the check after payment is a difference and does
		// not depend on what other tests bought.
		int raised = product("P1001").getInt("rAmountSum");
		WantInvestActivity w = invest("P1001");
		assertEquals("5000.0", text(w, R.id.tv_want_invest_balance));
		assertEquals("100", text(w, R.id.tv_want_invest_unit));
		// The investable amount is the remaining capacity converted to yuan: (amount − rAmountSum)
		// / 100.
		assertEquals((product("P1001").getInt("amount") - raised) / 100 + "", text(w, R.id.tv_want_invest_use_money));
		Stub.click(w, R.id.tv_want_invest_most);
		// The most button fills 50000 even though the balance is only 5000. That is the same limit
		// that 50100 exceeds in the next test.
		assertEquals("50000", text(w, R.id.et_want_invest_count));

		Stub.type(w, R.id.et_want_invest_count, "2000"); // privilege sum 20
		AlertDialog tequan = dialog(w, R.id.btn_want_invest);
		assertEquals("20.0", ((TextView) tequan.findViewById(R.id.tv_dialog_tequan_tequanjin)).getText().toString());
		// A single coupon worth 50 is checked against a privilege sum of 20, so the deduction is
		// capped at 20: 2000 − 20 = 1980.
		pick(tequan, 1, "1"); // one coupon of 50
		assertEquals("您的实际支付金额为：2000-20=1980", sumToPay(tequan));
		confirm(ShadowAlertDialog.getLatestAlertDialog());

		assertTrue(pay(w, app).contains("投资成功"));
		// The balance drops by the paid 1980: 5000 − 1980 = 3020.00.
		assertEquals("3020.00", balance(app));
		// The project is credited the full 2000 yuan, not 1980. In hundredths that is 2000 × 100 =
		// 200000.
		assertEquals(raised + 200000, product("P1001").getInt("rAmountSum"));
	}

	@Test
	public void amountChecksAndBelowBaseNumConfirmThenPay() throws Exception {
		MyApp app = fund(opened(), 3000);
		Activity d = details(ProductDetailsActivity.class, "P1001");
		Stub.click(d, R.id.btn_pro_det_invest);
		// Failing the request that brings the cap leaves the screen with no limit. Even 100 is
		// then refused as being over the limit.
		Stub.failNext("product/query/invest/detail"); // no cap came: the amount is refused, no crash
		WantInvestActivity f = Robolectric.buildActivity(WantInvestActivity.class, next(d)).setup().get();
		Stub.waitFor("服务器访问异常", () -> "服务器访问异常".equals(ShadowToast.getTextOfLatestToast()));
		Stub.type(f, R.id.et_want_invest_count, "100");
		Stub.click(f, R.id.btn_want_invest);
		assertEquals("投资金额不能大于投资上限", ShadowToast.getTextOfLatestToast());

		WantInvestActivity w = invest("P1001");
		// Each input passes the earlier checks and fails exactly one. Empty counts as zero. 50100
		// is over the 50000 cap. 3100 is a multiple of 100 but above the 3000 balance. 150 is
		// within the cap and balance but not a multiple of the unit 100.
		String[][] refused = { { "", "投资金额不能为0" }, { "50100", "投资金额不能大于投资上限" },
				{ "3100", "余额不足，请充值" }, { "150", "输入的投资金额不正确" } };
		for (String[] r : refused) {
			Stub.type(w, R.id.et_want_invest_count, r[0]);
			Stub.click(w, R.id.btn_want_invest);
			// Each refusal is waited for by its own text, so a toast left from the previous row
			// cannot satisfy the wait.
			Stub.waitFor(r[1], () -> r[1].equals(ShadowToast.getTextOfLatestToast()));
		}
		Stub.type(w, R.id.et_want_invest_count, "2000"); // coupons under the privilege sum count whole
		AlertDialog tequan = dialog(w, R.id.btn_want_invest);
		pick(tequan, 0, "1");
		// The first coupon row is worth 10, under the privilege sum of 20, so it is deducted
		// whole: 2000 − 10 = 1990.
		assertEquals("您的实际支付金额为：2000-10=1990", sumToPay(tequan));

		Stub.type(w, R.id.et_want_invest_count, "500");
		AlertDialog normal = dialog(w, R.id.btn_want_invest);
		// An amount of 500 gets the normal dialog instead of the coupon one. Its interest is 500 ×
		// 9% × 6/12 = 22.50.
		assertEquals("22.50", ((TextView) normal.findViewById(R.id.tv_dialog_normal_rate)).getText().toString());
		confirm(normal);
		assertTrue(pay(w, app).contains("投资成功"));
		// With no coupon, the whole 500 is paid: 3000 − 500 = 2500.00.
		assertEquals("2500.00", balance(app));
	}

	@Test
	public void cardChecksAndAnExperienceProductBuysAtOnce() throws Exception {
		// The account is opened but has no bank card and no recharge.
		MyApp app = opened();
		WantInvestActivity w = invest("P1006");
		Stub.click(w, R.id.btn_want_invest_recharge);
		assertEquals(MyBankCard.class.getName(), screen(w));
		Stub.type(w, R.id.et_want_invest_count, "0"); // within an empty balance
		Stub.click(w, R.id.btn_want_invest);
		// Without a card, both the recharge button and an invest of 0 lead to MyBankCard.
		assertEquals(MyBankCard.class.getName(), screen(w));

		// Binding the card directly on the server, with no recharge, changes where the recharge
		// button leads.
		Stub.http(Url.ADD_BANKCARD + "6222000011112222", app.getCookie()); // a card, but no cash
		int raised = product("P1006").getInt("rAmountSum");
		w = invest("P1006");
		assertEquals("10000.0", text(w, R.id.tv_want_invest_balance)); // the experience money
		Stub.click(w, R.id.btn_want_invest_recharge);
		assertEquals(RechargeActivity.class.getName(), screen(w));
		Stub.type(w, R.id.et_want_invest_count, "100");
		Stub.click(w, R.id.btn_want_invest);
		// The experience product buys straight away with no pay page, and the toast carries the
		// server's reply.
		Stub.waitFor("server's message", () -> "体验成功，投资体验金100.00元".equals(ShadowToast.getTextOfLatestToast()));
		// 100 yuan of experience money raises rAmountSum by 100 × 100 = 10000.
		assertEquals(raised + 10000, product("P1006").getInt("rAmountSum"));
	}

	/** A details screen with the extras the home list gives it (HomePageFragment.onItemClick). */
	private static Activity details(Class<? extends Activity> screen, String id) throws Exception {
		// Every extra is copied from the server's record for the product, so the screen sees the
		// same values the list would send.
		JSONObject p = product(id);
		Intent i = new Intent().putExtra("status", p.getString("projectStatus")).putExtra("type", p.getString("pType"))
				.putExtra("name", p.getString("pName")).putExtra("id", id)
				.putExtra("deadlinetype", p.getString("deadlineType")).putExtra("subtype", p.getString("pSubtyp"));
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	private static WantInvestActivity invest(String id) throws Exception {
		Activity d = details(ProductDetailsActivity.class, id);
		Stub.click(d, R.id.btn_pro_det_invest);
		WantInvestActivity w = Robolectric.buildActivity(WantInvestActivity.class, next(d)).setup().get();
		// The unit text is filled in only after the invest screen's load, so an empty unit means
		// it is not ready yet.
		Stub.waitFor("invest screen", () -> text(w, R.id.tv_want_invest_unit).length() > 0);
		return w;
	}

	private static void openAccount(Activity a, int button) {
		AlertDialog open = dialog(a, button);
		((EditText) open.findViewById(R.id.et_regist_custname)).setText("王五");
		((EditText) open.findViewById(R.id.et_regist_idcode)).setText("11010119900101123X");
		confirm(open);
		// Success is shown in an alert rather than a toast, so the wait reads the newest dialog's
		// message.
		Stub.waitFor("恭喜认证成功", () -> "恭喜认证成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	/** The form sent while the server is down, then answered with an empty body: each ends the wait with a message. */
	private static void openAccountFails(Activity a, int button) {
		for (String how : new String[] { "", "&empty=1" }) {
			AlertDialog open = dialog(a, button);
			((EditText) open.findViewById(R.id.et_regist_custname)).setText("王五");
			((EditText) open.findViewById(R.id.et_regist_idcode)).setText("11010119900101123X");
			// failNext takes effect only for the next request to this path, and the dialog is
			// confirmed right after it is armed.
			Stub.failNext("account/openAccount" + how);
			// Counting toasts first makes the wait need a new toast, because the first pass leaves
			// one with the same text.
			int toasts = ShadowToast.shownToastCount();
			confirm(open);
			// The progress dialog must also be closed, so a failure has to end the spinner as well
			// as show the message.
			Stub.waitFor("服务器访问异常" + how, () -> ShadowToast.shownToastCount() > toasts
					&& "服务器访问异常".equals(ShadowToast.getTextOfLatestToast())
					&& ShadowDialog.getShownDialogs().stream().noneMatch(x -> x instanceof ProgressDialog && x.isShowing()));
		}
	}

	private static AlertDialog dialog(Activity a, int button) {
		// The previous dialog is remembered, so a dialog left open from an earlier step is not
		// mistaken for the new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		Stub.click(a, button);
		Stub.waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses the confirm button (the negative one in these dialogs) and runs its handler. */
	private static void confirm(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs whatever the click handler posted before the caller checks
		// results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pick(AlertDialog tequan, int row, String count) {
		ListView list = tequan.findViewById(R.id.listview_dialog);
		// The row is built fresh by the adapter, not taken from the laid-out list. sumToPay's
		// message then shows the dialog using the checked row and its count.
		View v = list.getAdapter().getView(row, null, list);
		((CheckBox) v.findViewById(R.id.checkBox1)).setChecked(true);
		((EditText) v.findViewById(R.id.et_dialog_list)).setText(count);
	}

	private static String sumToPay(AlertDialog tequan) {
		confirm(tequan);
		// Confirming the coupon dialog raises a new alert whose message states the amount to pay.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Opens the pay page and fetches its URL with the session cookie (WebViews load nothing here). */
	private static String pay(Activity w, MyApp app) {
		Intent i = next(w);
		String url = i.getStringExtra("url");
		NetBankInvestActivity nb = Robolectric.buildActivity(NetBankInvestActivity.class, i).setup().get();
		// The WebView must have been asked to load the same URL that the intent carries.
		assertEquals(url, shadowOf((WebView) nb.findViewById(R.id.wb_net_bank)).getLastLoadedUrl());
		// The session cookie must be set for the pay URL, because the page is fetched with it in
		// the next step.
		assertTrue(CookieManager.getInstance().getCookie(url).contains(app.getCookie()));
		return Stub.http(url, app.getCookie());
	}

	/** Logs in through LoginActivity and drops the MainActivity it starts. */
	private static MyApp login(String name) {
		MyApp app = Stub.login(name, "pass12345");
		// Draining every started intent keeps the MainActivity that login opens from being
		// returned by a later next call.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		return app;
	}

	private static MyApp opened() {
		MyApp app = login(Stub.newUser());
		// The account is opened directly on the server, skipping the dialog flow that the invest
		// tests exercise themselves.
		Stub.http(Url.OPEN_ACCOUNT, app.getCookie(), "custName", "王五", "identityCode", "110101199001011234");
		return app;
	}

	/** Binds a card, signs quick pay and recharges, on the server. */
	private static MyApp fund(MyApp app, int yuan) {
		// Card, quick pay and recharge are sent in this order, each with the session cookie.
		Stub.http(Url.ADD_BANKCARD + "6222000011112222", app.getCookie());
		Stub.http("account/card-QuickPay", app.getCookie());
		Stub.http(Url.RECHARGE + yuan, app.getCookie());
		return app;
	}

	private static String balance(MyApp app) throws Exception {
		// client/index returns the balance as already formatted text, such as "3020.00".
		return new JSONObject(Stub.http("client/index", app.getCookie())).getString("balance");
	}

	private static JSONObject product(String id) throws Exception {
		// Product details need no session, so a null cookie is sent, and the product is the first
		// entry of model.
		return new JSONObject(Stub.http("product/query/detail", null, "projectId", id)).getJSONArray("model")
				.getJSONObject(0);
	}

	private static Intent next(Activity a) {
		// A one-element array lets the lambda hand out the intent it consumed while polling.
		Intent[] got = new Intent[1];
		Stub.waitFor("next screen", () -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
		return got[0];
	}

	private static String screen(Activity a) {
		return next(a).getComponent().getClassName();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
