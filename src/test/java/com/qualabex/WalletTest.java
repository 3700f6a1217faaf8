package com.qualabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualabex.activity.*;
import com.qualabex.tool.Url;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
	/**
	 * Nineteen digits; the card screen shows the first four and the last four with eleven stars
	 * between.
	 */
	private static final String CARD = "6222000011112222333";
	/**
	 * Account setup in order: open the account, bind CARD, sign the quick-pay protocol. fresh(n)
	 * runs the first n, so fresh(1) has an account but no card and fresh(3) can recharge.
	 */
	private static final String[] SETUP = { Url.OPEN_ACCOUNT + "?custName=Wang&identityCode=110101199001011234",
			Url.ADD_BANKCARD + CARD, Url.PROTOCOL };
	/**
	 * Set by each test's login; opened, drain, page and refused read started screens and the
	 * cookie from it.
	 */
	private MyApp app;

	@Test
	public void walletTabAsksForLoginShowsTheServersFiguresAndALostSessionOpensLogin() throws Exception {
		MainActivity out = Robolectric.buildActivity(MainActivity.class).setup().get();
		Stub.click(out, R.id.tv_mywallet);
		// Before login the tab starts LoginActivity instead of loading the wallet.
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
		app = Stub.login("demo", "demo12345");
		MainActivity main = wallet();
		// The same endpoint the wallet loads, fetched with the session's cookie, so the expected
		// figures come from the server.
		JSONObject w = new JSONObject(Stub.http("client/index", app.getCookie()));
		assertEquals(w.getString("balance"), text(main, R.id.tv_mywallet_balance));
		Stub.click(main, R.id.img_asset_statistics);
		AssetsStaticActivity stats = open(AssetsStaticActivity.class);
		// each figure under its label on both screens (the code fills ..._collectproceeds with collectcorpus)
		Object[][] figures = { { "totalAssets", "总资产", R.id.tv_mywallet_total_assets, R.id.tv_assets_static_totalassets },
				{ "lucreTotal", "累计收益", R.id.tv_mywallet_lucretotal, R.id.tv_assets_static_lucretotal },
				{ "collectproceeds", "待收收益", R.id.tv_mywallet_collectcorpus, R.id.tv_assets_static_collectcorpus },
				{ "collectcorpus", "待收本金", R.id.tv_mywallet_collectproceeds, R.id.tv_assets_static_collectproceeds },
				{ "frozen", "冻结资金", R.id.tv_mywallet_frozen, R.id.tv_assets_static_frozen } };
		for (Object[] f : figures) {
			String key = (String) f[0];
			for (TextView v : new TextView[] { main.findViewById((int) f[2]), stats.findViewById((int) f[3]) }) {
				assertEquals(key, w.getString(key), v.getText().toString());
				// The label is the first child of the value's parent, with "（元）" after the name.
				assertEquals(f[1] + "（元）", ((TextView) ((ViewGroup) v.getParent()).getChildAt(0)).getText().toString());
			}
		}

		String cookie = app.getCookie();
		app.setCookie("JSESSIONID=lost");
		Stub.click(main, R.id.tv_mywallet);
		opened(LoginActivity.class);
		app.setCookie(cookie); // the tab stays registered for "com.junfun" in later tests
	}

	@Test
	public void aFailedWalletLoadIsToldAndStatisticsWaitForTheFigures() {
		app = Stub.login("demo", "demo12345");
		// failNext only touches the next request to this path, so it has to come before wallet()
		// starts the load.
		Stub.failNext("client/index");
		MainActivity main = wallet();
		assertEquals("服务器访问异常", ShadowToast.getTextOfLatestToast());
		Stub.click(main, R.id.img_asset_statistics);
		// Late replies get their chance to arrive; with no figures loaded, statistics must not
		// open.
		Stub.settle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aFailedCardCheckIsToldOnWithdraw() {
		app = Stub.login("demo", "demo12345");
		MainActivity main = wallet();
		// Set after the wallet has loaded, so the 503 hits the card check that the cash click
		// makes.
		Stub.failNext("wallet/bankCard");
		Stub.click(main, R.id.img_mywallet_cash);
		Stub.waitFor("failure told", () -> "服务器访问异常".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void rechargeOpensThePaymentPageAndTheWalletReloadsOnReturn() {
		fresh(3);
		MainActivity main = wallet();
		assertEquals("0.00", text(main, R.id.tv_mywallet_balance));
		Stub.click(main, R.id.img_mywallet_recharge);
		RechargeActivity r = open(RechargeActivity.class);
		// Key events pass through the field's input filter, which refuses the dot, so "10.0"
		// arrives as 100, which is why the page URL below ends in 100.
		Stub.keys(r, R.id.et_recharge_money, "10.0"); // the field takes whole yuan
		Stub.click(r, R.id.btn_recharge);
		PersonBank bank = open(PersonBank.class);
		assertTrue(page(bank, R.id.wb_person_bank, Url.RECHARGE + "100").contains("充值成功"));
		Stub.click(bank, R.id.img_person_bank_back);
		// Leaving the bank page makes the wallet reload, so the balance moves from 0.00 to 100.00.
		Stub.waitFor("wallet reload", () -> "100.00".equals(text(main, R.id.tv_mywallet_balance)));
	}

	@Test
	public void rechargeFollowsTheCardAndQuickPayState() {
		// Account opened but no card, so both recharge and cash send the user to MyBankCard.
		fresh(1);
		MainActivity main = wallet();
		Stub.click(main, R.id.img_mywallet_recharge);
		opened(MyBankCard.class);
		Stub.click(main, R.id.img_mywallet_cash);
		opened(MyBankCard.class);

		// Built directly so its button takes the no-card branch.
		RechargeActivity r = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		Stub.click(r, R.id.btn_recharge);
		AddBankCard add = open(AddBankCard.class);
		assertEquals(2, add.getIntent().getIntExtra("type", 0));
		// type 2 is the value the change-card path also passes, which is why CHANGE_BANKCARD is
		// the URL expected here.
		bind(add, CARD, Url.CHANGE_BANKCARD, "绑卡成功"); // with no card yet, the replace page binds it
		Stub.click(r, R.id.btn_recharge);
		Stub.waitFor("agreement question", () -> getLatestAlertDialog() != null);
		// In this dialog the negative button is the one that goes on to the signing page.
		getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		PersonBank bank = open(PersonBank.class);
		assertTrue(page(bank, R.id.wb_person_bank, Url.PROTOCOL).contains("签约成功"));

		// Both an empty field and "0" must be refused with the same toast.
		refused(r, R.id.et_recharge_money, R.id.btn_recharge, "请输入充值金额", "", "0");
		Stub.login("pending", "pending123");
		// After the session switches to the pending user, drain drops any screens started in the
		// meantime, so refused only sees what its own clicks start.
		drain();
		refused(r, R.id.et_recharge_money, R.id.btn_recharge, "受理中...", "100");
	}

	@Test
	public void withdrawChecksTheAmountAndOpensTheWithdrawPage() throws Exception {
		fresh(3);
		// Recharges 100 on the server, so the balance is 100.00 before the wallet opens.
		Stub.http(Url.RECHARGE + "100", app.getCookie());
		MainActivity main = wallet();
		Stub.click(main, R.id.img_mywallet_cash);
		AdvanceActivity a = open(AdvanceActivity.class);
		refused(a, R.id.et_advance_money, R.id.btn_advance, "请输入提现金额", "", "0");
		// 100.5 is more than the 100 balance.
		refused(a, R.id.et_advance_money, R.id.btn_advance, "提现金额不能超过账户余额", "100.5");
		Stub.keys(a, R.id.et_advance_money, "6.0"); // the field takes whole yuan
		Stub.click(a, R.id.btn_advance);
		PersonBank bank = open(PersonBank.class);
		// "6.0" arrives as 60 after the dot is refused; 100 less 60 leaves the 40.00 checked next.
		assertTrue(page(bank, R.id.wb_person_bank, Url.ADCVANCE + "60").contains("提现成功"));
		assertEquals("40.00", new JSONObject(Stub.http("client/index", app.getCookie())).getString("balance"));
	}

	@Test
	public void bankCardAsksToOpenTheAccountThenBindsAndChangesTheCard() {
		fresh(0);
		MainActivity main = wallet();
		Stub.click(main, R.id.img_mywallet_bankcard);
		MyBankCard card = open(MyBankCard.class);
		Stub.waitFor("add button", () -> card.findViewById(R.id.img_my_backcard_addcard).isShown());
		Stub.click(card, R.id.img_my_backcard_addcard);
		Stub.waitFor("open-account form", () -> getLatestAlertDialog().findViewById(R.id.et_regist_idcode) != null);
		// Opens the account with SETUP[0] in place of filling the dialog, so the second click
		// finds an opened account and goes to AddBankCard with type 1.
		Stub.http(SETUP[0], app.getCookie()); // open the account as the form would
		Stub.click(card, R.id.img_my_backcard_addcard);
		AddBankCard add = open(AddBankCard.class);
		assertEquals(1, add.getIntent().getIntExtra("type", 0));
		refused(add, R.id.et_add_bankcard_id, R.id.btn_addbankcard_add, "请输入正确的银行卡号", "");
		bind(add, CARD, Url.ADD_BANKCARD, "绑卡成功");
		// CARD masked: 6222, eleven stars, 2333.
		Stub.waitFor("card shown", () -> "6222***********2333".equals(text(card, R.id.tv_my_bankcard_id)));
		assertEquals("Wang", text(card, R.id.tv_my_bankcard_accountname));
		assertFalse(card.findViewById(R.id.img_my_backcard_addcard).isShown());

		Stub.click(card, R.id.tv_my_bankcard_change);
		add = open(AddBankCard.class);
		assertEquals(2, add.getIntent().getIntExtra("type", 0));
		bind(add, "6228000011112229876", Url.CHANGE_BANKCARD, "换卡成功");
		Stub.waitFor("new card shown", () -> "6228***********9876".equals(text(card, R.id.tv_my_bankcard_id)));
	}

	@Test
	public void bankCardReportsAFailedLoadCheckOrOpening() {
		fresh(0);
		Stub.failNext("wallet/bankCard");
		// This first build's load gets the 503; the next build loads normally.
		Robolectric.buildActivity(MyBankCard.class).setup();
		serverError();
		MyBankCard card = Robolectric.buildActivity(MyBankCard.class).setup().get();
		Stub.waitFor("add button", () -> card.findViewById(R.id.img_my_backcard_addcard).isShown());
		// The three failures come in the order the screen makes its requests: the card load, the
		// opened-account check, then opening the account.
		Stub.failNext("api/user/is-open-personal");
		Stub.click(card, R.id.img_my_backcard_addcard);
		serverError();
		Stub.click(card, R.id.img_my_backcard_addcard);
		Stub.waitFor("open-account form", () -> getLatestAlertDialog().findViewById(R.id.et_regist_idcode) != null);
		AlertDialog form = getLatestAlertDialog();
		((EditText) form.findViewById(R.id.et_regist_custname)).setText("Wang");
		((EditText) form.findViewById(R.id.et_regist_idcode)).setText("110101199001011234");
		Stub.failNext("account/openAccount");
		form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		serverError();
	}

	/** The request failed: the toast says so and no spinner stays on screen. */
	private void serverError() {
		Stub.waitFor("error toast", () -> "服务器访问异常".equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog is the progress dialog of the failed request; it must be closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Cleared so the next call waits for a new toast and does not match this one.
		ShadowToast.reset();
	}

	@Test
	public void investmentAndTradingRecordsShowTheServersRows() throws Exception {
		app = Stub.login("demo", "demo12345");
		MainActivity main = wallet();
		Stub.click(main, R.id.img_investment_note);
		InvestNotesActivity notes = open(InvestNotesActivity.class);
		ListView list = notes.findViewById(R.id.invest_notes_listview);
		// The first page holds ten rows; its row 0 is compared with row 0 of page 1 from the
		// server.
		Stub.waitFor("first page", () -> list.getCount() == 10);
		row(list, 0, rows("product/invest/record/cust", "rows", "10", "page", "1").getJSONObject(0));
		JSONArray second = rows("product/invest/record/cust", "rows", "10", "page", "2");
		View swipe = notes.findViewById(R.id.pulltorefresh_invest_notes);
		list.setSelection(9);
		// With the last row selected, an upward drag (300 to 50) asks for the next page, so the
		// count grows by the length of page two.
		drag(swipe, 300, 50);
		Stub.waitFor("next page", () -> list.getCount() == 10 + second.length());
		list.setSelection(0);
		// With the top selected, a downward drag refreshes, which goes back to the first ten rows.
		drag(swipe, 50, 300);
		Stub.waitFor("refresh", () -> list.getCount() == 10);

		Stub.click(main, R.id.img_deal_note);
		ListView deals = open(DealNotesActivity.class).findViewById(R.id.deal_notes_listview);
		JSONArray trades = rows("wallet/trading");
		Stub.waitFor("trading rows", () -> deals.getCount() == trades.length());
		row(deals, 0, trades.getJSONObject(0));
	}

	/** Logs in a fresh user and takes the first steps of SETUP. */
	private void fresh(int steps) {
		// Each test gets a new user with its own phone number, so account and card state never
		// carry over between tests.
		app = Stub.login(Stub.newUser(), "pass12345");
		for (int i = 0; i < steps; i++) {
			Stub.http(SETUP[i], app.getCookie());
		}
	}

	private MainActivity wallet() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Stub.click(main, R.id.tv_mywallet);
		// The loading view only exists once the tab's layout is inflated, so the null check must
		// come first.
		Stub.waitFor("wallet", () -> main.findViewById(R.id.loading_ll_mywallt) != null
				&& main.findViewById(R.id.loading_ll_mywallt).getVisibility() == View.GONE);
		// Drops screens started during loading, so that opened only sees those started by the next
		// click.
		drain();
		return main;
	}

	private void drain() {
		Stub.settle();
		// The empty body is intended: each call takes one started intent, and the loop stops once
		// none is left.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
	}

	private Intent opened(Class<? extends Activity> screen) {
		Intent[] i = new Intent[1];
		// The lambda stores the intent in a one-element array, because a captured local must be
		// effectively final.
		Stub.waitFor("a screen to open", () -> (i[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	private <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, opened(screen)).setup().get();
	}

	/** The screen's WebView loads url with the session cookie; returns what the stand-in serves there. */
	private String page(Activity a, int web, String url) {
		assertEquals(url, shadowOf((WebView) a.findViewById(web)).getLastLoadedUrl());
		// The app must have put its session cookie into CookieManager for this URL, so the page
		// loads as the logged-in user.
		assertTrue(CookieManager.getInstance().getCookie(url).contains(app.getCookie()));
		return Stub.http(url, app.getCookie());
	}

	private void bind(AddBankCard add, String number, String url, String done) {
		Stub.type(add, R.id.et_add_bankcard_id, number);
		Stub.click(add, R.id.btn_addbankcard_add);
		TestBankCard web = open(TestBankCard.class);
		// For example ADD_BANKCARD + CARD; fetching the URL binds the card on the server, and the
		// reply must contain the success text.
		assertTrue(page(web, R.id.wb_test_bankcard, url + number).contains(done));
		Stub.click(web, R.id.img_test_bankcard_back);
	}

	/** Each value typed and sent shows the toast and opens nothing. */
	private void refused(Activity a, int field, int button, String toast, String... values) {
		for (String value : values) {
			ShadowToast.reset();
			Stub.type(a, field, value);
			Stub.click(a, button);
			Stub.waitFor("'" + value + "': " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
		}
		Stub.settle();
		// Checked after every value, so a screen started by any of them fails the test.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private JSONArray rows(String path, String... form) throws Exception {
		return new JSONObject(Stub.http(path, app.getCookie(), form)).getJSONArray("rows");
	}

	private static void row(ListView list, int i, JSONObject served) throws Exception {
		// Rows are built through the adapter, so rows that are off screen can be checked too.
		View v = list.getAdapter().getView(i, null, list);
		String[] keys = { "pName", "investMoney", "productStartDate", "productEndDate" };
		int[] ids = { R.id.tv_item_invest_note_pname, R.id.tv_item_invest_note_money, R.id.tv_item_invest_note_start,
				R.id.tv_item_invset_note_end };
		for (int k = 0; k < ids.length; k++) {
			assertEquals(served.getString(keys[k]), ((TextView) v.findViewById(ids[k])).getText().toString());
		}
	}

	private static void drag(View v, float fromY, float toY) {
		Stub.settle();
		// All three events share down time t and sit 50 ms apart at x = 50, so the view sees one
		// continuous vertical drag.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
