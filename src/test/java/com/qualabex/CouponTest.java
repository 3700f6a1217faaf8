/*
 * Exercises the coupons-and-points screen under Robolectric: the awards tab with its
 * privilege-principal list and two red-packet lists, and the points tab with its figures and
 * detail list. Expected values are read from the same backend with the app's session cookie and
 * compared with what the views show, so no figures are fixed in the tests. Paging is driven by a
 * real drag through the pull-to-refresh layout, and each page is expected to add up to ten rows.
 * Further tests cover failed page loads, late replies for a tab that is no longer shown, a
 * recreated screen, and an expired session that opens login.
 */
package com.qualabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qualabex.activity.LoginActivity;
import com.qualabex.activity.MainActivity;
import com.qualabex.activity.MyApp;
import com.qualabex.activity.MyCouponAndIntegral;
import com.qualabex.adapter.HongBaoAdapter;
import com.qualabex.adapter.TqbjAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {

	/** Logs in, opens the wallet tab and its coupons entry, as the user does. */
	private static MyCouponAndIntegral openCoupons(String user, String pw) {
		// Logs in before the main screen is built, so the wallet tab loads with that session.
		Stub.login(user, pw);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Stub.click(main, R.id.tv_mywallet);
		Stub.waitFor("wallet tab", () -> main.findViewById(R.id.img_myticket) != null);
		Stub.click(main, R.id.img_myticket);
		// The coupons entry must start MyCouponAndIntegral, and the screen is then built from that
		// intent.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MyCouponAndIntegral.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MyCouponAndIntegral.class, next).setup().get();
	}

	private static JSONObject served(String path, String... form) throws Exception {
		String cookie = ((MyApp) RuntimeEnvironment.getApplication()).getCookie();
		// Asks the backend directly with the app's current cookie, which returns the same data the
		// screen loads.
		return new JSONObject(Stub.http(path, cookie, form));
	}

	/** Scrolls to the end of the list, then drags its content up past the pull distance. */
	private static void dragUp(View layout) {
		// Expects the layout's first child to be a ScrollView holding the list; scrolling by the
		// full content height clamps at the bottom.
		ScrollView content = (ScrollView) ((ViewGroup) layout).getChildAt(0);
		content.scrollTo(0, content.getChildAt(0).getHeight());
		long t = SystemClock.uptimeMillis();
		// DOWN at y 600, then MOVE and UP at y 300: a 300 px upward drag, past the 64 px pull
		// distance at density 1. The events go to the layout itself so its trackTouch sees every
		// one.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	private static int rows(ListView list) {
		// Gives -1 while there is no adapter, so waits on a row count can't pass too early.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	private static int shown(int total) {
		// A first page holds at most ten rows: a total of 7 gives 7, and 25 gives 10.
		return Math.min(total, 10);
	}

	@Test
	public void awardsShowFiguresAndSwitchAndPageTheirLists() throws Exception {
		MyCouponAndIntegral a = openCoupons("demo", "demo12345");
		ListView list = a.findViewById(R.id.award_listview);
		JSONObject tzj = served("wallet/award/index").getJSONObject("tzj10");
		// The total figure shows a decimal point once loaded, which signals that the figures have
		// arrived.
		Stub.waitFor("award figures", () -> ((TextView) a.findViewById(R.id.tv_award_totalexp)).getText().toString().contains("."));
		assertEquals(tzj.getInt("count") + "", ((TextView) a.findViewById(R.id.tv_award_count)).getText().toString());
		// money comes in fen and is shown divided by 100: 1500 gives "15.0".
		assertEquals(tzj.getInt("money") / 100.0 + "", ((TextView) a.findViewById(R.id.tv_award_money)).getText().toString());

		JSONObject tqbj = served("invest/portfolio/query/list", "rows", "10", "page", "1");
		int total = tqbj.getInt("total");
		Stub.waitFor("privilege list", () -> rows(list) == shown(total));
		assertTrue(list.getAdapter() instanceof TqbjAdapter);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(tqbj.getJSONArray("rows").getJSONObject(0).getString("typeName"),
				((TextView) row.findViewById(R.id.tv_item_tqbj_pname)).getText().toString());
		dragUp(a.findViewById(R.id.pulltorefresh_award));
		// After page 2 the list holds up to 20 rows.
		Stub.waitFor("privilege page 2", () -> rows(list) == Math.min(total, 20));

		// Pairs each award type code with its button id; the ids are kept as strings to fit one
		// array.
		String[][] kinds = { { "H003002", "" + R.id.btn_award_parent }, { "H003001", "" + R.id.btn_award_practice } };
		for (String[] kind : kinds) { // each button asks for its own kind of red packets and is the one highlighted
			int button = Integer.parseInt(kind[1]);
			Stub.click(a, button);
			String first = served("activitie/award/cust-item/award-type", "rows", "10", "page", "1", "awardType", kind[0])
					.getJSONArray("rows").getJSONObject(0).getString("summary");
			// Waits until the adapter has switched and its first row matches the served first
			// summary, so leftover rows from the previous tab can't pass.
			Stub.waitFor(kind[0] + " list", () -> list.getAdapter() instanceof HongBaoAdapter && rows(list) > 0
					&& first.equals(((TextView) list.getAdapter().getView(0, null, list)
							.findViewById(R.id.tv_item_tqbj_instructions)).getText().toString()));
			// Only the clicked button has the highlighted background.
			for (int b : new int[] { R.id.btn_award_privilege, R.id.btn_award_practice, R.id.btn_award_parent }) {
				assertEquals(b == button ? R.drawable.background_viol : R.drawable.background_blue,
						shadowOf(a.findViewById(b).getBackground()).getCreatedFromResId());
			}
		}
		int n = served("activitie/award/cust-item/award-type", "rows", "10", "page", "1", "awardType", "H003001").getInt("total");
		// A tab switch shows only that type's first page.
		assertEquals(shown(n), rows(list));
		dragUp(a.findViewById(R.id.pulltorefresh_award));
		Stub.waitFor("H003001 page 2", () -> rows(list) == Math.min(n, 20));
		Stub.click(a, R.id.btn_award_privilege);
		// Coming back to privileges shows its first page again, not the pages loaded earlier.
		Stub.waitFor("privilege list again", () -> list.getAdapter() instanceof TqbjAdapter && rows(list) == shown(total));
		assertEquals(R.drawable.background_viol,
				shadowOf(a.findViewById(R.id.btn_award_privilege).getBackground()).getCreatedFromResId());
	}

	@Test
	public void awardsTellOfAFailedPageLoadItAgainAndKeepEachTabsOwnRows() throws Exception {
		MyCouponAndIntegral a = openCoupons("demo", "demo12345");
		ListView list = a.findViewById(R.id.award_listview);
		int total = served("invest/portfolio/query/list", "rows", "10", "page", "1").getInt("total");
		Stub.waitFor("privilege list", () -> rows(list) == shown(total));
		// Page 2 fails once, and the repeat drag must load it.
		failedPage(a.findViewById(R.id.pulltorefresh_award), "invest/portfolio/query/list");
		Stub.waitFor("privilege page 2", () -> rows(list) == Math.min(total, 20));
		Stub.click(a, R.id.btn_award_parent);
		// Switches to the junior tab before the senior reply arrives; the late senior rows must
		// not end up in the junior list.
		Stub.click(a, R.id.btn_award_practice); // before the senior rows arrive
		int n = served("activitie/award/cust-item/award-type", "rows", "10", "page", "1", "awardType", "H003001").getInt("total");
		Stub.waitFor("junior list", () -> rows(list) > 0);
		// After all replies settle, the list still holds only the junior first page.
		Stub.settle();
		assertEquals(shown(n), rows(list));
	}

	@Test
	public void leavingTheAwardsWhileALostSessionLoadsOpensNothing() throws Exception {
		((MyApp) RuntimeEnvironment.getApplication()).setCookie("JSESSIONID=expired");
		// Only create and start, so the screen never reaches resume.
		ActivityController<MyCouponAndIntegral> c = Robolectric.buildActivity(MyCouponAndIntegral.class).create().start();
		Thread.sleep(2000); // the replies come while the screen is open
		// The screen is stopped and destroyed before the replies are handled.
		c.stop().destroy();
		Stub.settle(); // and are handled once it is gone
		// Replies handled after the screen is gone must open nothing, not even login.
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	/** A load-more that fails is told, and the next one asks for the same page. */
	private static void failedPage(View layout, String path) {
		Stub.failNext(path);
		dragUp(layout);
		Stub.waitFor("failure told", () -> "服务器访问异常".equals(ShadowToast.getTextOfLatestToast()));
		// The repeat drag must ask for the same page; the caller then waits for 20 rows, which
		// shows that no page was skipped.
		dragUp(layout);
	}

	@Test
	public void aRecreatedScreenShowsOnlyTheTabChosenAfterIt() {
		Stub.login("demo", "demo12345");
		ActivityController<MyCouponAndIntegral> c = Robolectric.buildActivity(MyCouponAndIntegral.class).setup();
		Stub.waitFor("award figures and list", () -> rows(c.get().findViewById(R.id.award_listview)) > 0
				&& ((TextView) c.get().findViewById(R.id.tv_award_totalexp)).getText().toString().contains("."));
		// Recreating rebuilds the screen, and the points tab chosen afterwards must be the only
		// visible child.
		MyCouponAndIntegral a = c.recreate().get();
		Stub.click(a, R.id.tv_my_integral);
		Stub.waitFor("integral figures", () -> a.findViewById(R.id.tv_my_integral_level) != null
				&& ((TextView) a.findViewById(R.id.tv_my_integral_level)).getText().length() > 0);
		ViewGroup frame = a.findViewById(R.id.coupor_integral_frame_layout);
		int shown = 0;
		// Counts the visible children of the tab frame; anything but exactly one means a tab was
		// left showing.
		for (int i = 0; i < frame.getChildCount(); i++) {
			shown += frame.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, shown);
	}

	@Test
	public void integralShowsLevelCodeFiguresAndPagesItsList() throws Exception {
		MyCouponAndIntegral a = openCoupons("demo", "demo12345");
		Stub.click(a, R.id.tv_my_integral);
		JSONObject model = served("wallet/myJiFen");
		Stub.waitFor("integral figures", () -> a.findViewById(R.id.tv_my_integral_level) != null
				&& ((TextView) a.findViewById(R.id.tv_my_integral_level)).getText().length() > 0);
		TextView level = a.findViewById(R.id.tv_my_integral_level);
		// custRank is VIP followed by a digit, so substring(3) gives the index: VIP3 gives 3,
		// which maps to 黄金用户.
		int vip = Integer.parseInt(model.getString("custRank").substring(3));
		assertEquals(new String[] { "普通用户", "铜牌用户", "银牌用户", "黄金用户", "白金用户", "钻石用户" }[vip],
				level.getText().toString());
		int[] badges = { R.drawable.vip0, R.drawable.vip1, R.drawable.vip2, R.drawable.vip3, R.drawable.vip4,
				R.drawable.vip5 };
		// The badge is the level text's left compound drawable.
		assertEquals(badges[vip], shadowOf(level.getCompoundDrawables()[0]).getCreatedFromResId());
		assertEquals(model.getString("invitationCode"),
				((TextView) a.findViewById(R.id.tv_my_integral_invitation)).getText().toString());
		JSONObject m = model.getJSONObject("model");
		int[][] figures = { { R.id.tv_my_integral_integral, m.getInt("integral") },
				{ R.id.tv_my_integral_usedIntegral, m.getInt("usedIntegral") },
				{ R.id.tv_my_integral_year_integral, m.getInt("yearIntegral") },
				{ R.id.tv_my_integral_total_integral, m.getInt("totalIntegral") } };
		for (int[] f : figures) {
			assertEquals(f[1] + "", ((TextView) a.findViewById(f[0])).getText().toString());
		}

		ListView list = a.findViewById(R.id.integral_listview);
		JSONObject details = served("wallet/query/details", "rows", "10", "page", "1");
		int total = details.getInt("total");
		Stub.waitFor("integral list", () -> rows(list) == shown(total));
		View row = list.getAdapter().getView(0, null, list);
		// The first detail row shows originIntegral in its name field.
		assertEquals(details.getJSONArray("rows").getJSONObject(0).getString("originIntegral"),
				((TextView) row.findViewById(R.id.tv_item_invest_note_pname)).getText().toString());
		dragUp(a.findViewById(R.id.pulltorefresh_myIntegral));
		// The drag loads page 2 of the points details.
		Stub.waitFor("integral page 2", () -> rows(list) == Math.min(total, 20));
	}

	@Test
	public void integralTellsOfAFailedPageAndLoadsItAgain() throws Exception {
		MyCouponAndIntegral a = openCoupons("demo", "demo12345");
		Stub.click(a, R.id.tv_my_integral);
		int total = served("wallet/query/details", "rows", "10", "page", "1").getInt("total");
		Stub.waitFor("integral list", () -> a.findViewById(R.id.integral_listview) != null
				&& rows(a.findViewById(R.id.integral_listview)) == shown(total));
		failedPage(a.findViewById(R.id.pulltorefresh_myIntegral), "wallet/query/details");
		Stub.waitFor("integral page 2", () -> rows(a.findViewById(R.id.integral_listview)) == Math.min(total, 20));
	}

	@Test
	public void lostSessionOpensLoginFromBothTabs() {
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		// An expired session cookie makes every load on the screen reply as a lost session.
		app.setCookie("JSESSIONID=expired");
		MyCouponAndIntegral a = Robolectric.buildActivity(MyCouponAndIntegral.class).setup().get();
		for (int tab : new int[] { R.id.tv_my_award, R.id.tv_my_integral }) {
			Stub.click(a, tab);
			Stub.waitFor("login opened", () -> {
				Intent next = shadowOf(a).getNextStartedActivity();
				return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
			});
			Stub.settle();
			// Several requests can each open login, so the remaining intents are drained before
			// the next tab is checked.
			while (shadowOf(a).getNextStartedActivity() != null) {
				// drains the other requests' login screens before the next tab
			}
		}
	}
}
