/*
 * Tests the product screens under Robolectric against the server reached through Stub. These are
 * the home tab's banners and recommended list, the invest tab's paged list, the details screen for
 * each project status, their project tabs, and the U-plan option picker. Views are driven with
 * synthetic touches (drag, press) and clicks, then Stub.waitFor waits for the async loads, and
 * rows and labels are compared with the JSON the server returns for the same query. Failure paths
 * use Stub.failNext to break one request, then check the error toast, the spinner, and that an
 * emptied list still takes touches. Several checks idle the main looper for seconds to show that
 * countdowns and banner scrolling stop once their views or screen go away.
 */
package com.qualabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.google.gson.Gson;
import com.qualabex.activity.*;
import com.qualabex.adapter.HomePageListAdapter;
import com.qualabex.adapter.InvestListAdapter;
import com.qualabex.json.HomePageModel;
import com.qualabex.json.MyInvestRows;
import com.qualabex.pulltorefresh.SwipeRefreshLoadingLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Product lists and details, project details tabs, U-plan options. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {
	/**
	 * The screen whose started intents tap reads. It is set by openHome, invest or the test
	 * itself.
	 */
	private MainActivity main;
	/**
	 * Set only by openHome, so tests that read it must call openHome first.
	 */
	private ListView home;

	@Test
	public void homeShowsBannersAndProductsAPullReloadsAndATapOpensDetails() throws Exception {
		openHome();
		View spinner = main.findViewById(R.id.loading_ll_homepage);
		Stub.waitFor("spinner hidden", () -> spinner.getVisibility() == View.GONE);
		assertEquals(3, home.getChildCount()); // inside the ScrollView every row is laid out
		ViewPager pager = main.findViewById(R.id.homepage_viewpager);
		assertEquals(6, pager.getAdapter().getCount()); // four banners and a copy at each end
		ImageView banner = pager.getChildAt(1).findViewById(R.id.img_home_viewpage);
		// Each poll advances the looper by 150 ms, past the loader's 100 ms delay, until the
		// picture arrives.
		Stub.waitFor("banner picture", () -> { // ImageLoader delivers after 100 ms
			ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
			return banner.getDrawable() instanceof BitmapDrawable;
		});
		// The adapter and the dispatcher thread count are captured before the pull, so the reload
		// can be recognised by a new adapter and no extra threads.
		Object before = home.getAdapter();
		long dispatchers = dispatchers();
		SwipeRefreshLoadingLayout pull = main.findViewById(R.id.pulltorefresh_homepage);
		// Dragging down from 50 to 300 at the top of the list is a pull that reloads the home
		// data.
		drag(pull, 50, 300);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		Stub.waitFor("reloaded", () -> home.getAdapter() != before && count(home) == 3
				&& spinner.getVisibility() == View.GONE);
		assertTrue("the banners' new adapter starts no request queue", dispatchers() <= dispatchers);

		// The expected rows come from the same recommended query the home list uses: three rows on
		// page 0.
		JSONArray served = json("index/query/recommen", "rows", "3", "page", "0").getJSONArray("model");
		for (int i = 0; i < 3; i++) {
			JSONObject row = served.getJSONObject(i);
			Intent next = tap(home, i);
			// Rows whose pType is B028003 open the U-plan details screen. All others open the
			// ordinary one.
			boolean u = "B028003".equals(row.getString("pType"));
			assertEquals((u ? ProductDetailsActiivity_u.class : ProductDetailsActivity.class).getName(),
					next.getComponent().getClassName());
			assertEquals(row.getString("projectId"), next.getStringExtra("id"));
		}

		// A U row's view reused for a repaid, then a completed plan shows their state; the countdowns
		// stop when the list's view goes away.
		List<HomePageModel> u = Arrays.asList(new Gson().fromJson(uPlans(), HomePageModel[].class));
		HomePageListAdapter a = new HomePageListAdapter(u, main);
		View v = a.getView(0, null, home);
		for (int i = 4; i < 6; i++) {
			// Rebinding one view to rows 4 and 5 checks that a recycled view takes the new row's
			// status label.
			a.getView(i, v, home);
			assertEquals(label(u.get(i).getProjectStatus()), text(v, R.id.btn_item_invest_u));
		}
		View coming = a.getView(1, null, home);
		// Row 1 is a coming plan. After one second its countdown text is captured.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		String left = text(coming, R.id.remaining);
		a.cancelTimers(); // as the home screen does when its view is destroyed
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// The text is unchanged two seconds after cancelTimers, so the countdown stopped.
		assertTrue(left, left.startsWith("剩余时间") && left.equals(text(coming, R.id.remaining)));
	}

	@Test
	public void homeTellsOfAFailedBannerLoadAndItsBannersStopWithTheScreen() throws Exception {
		// Failing the banner request makes the first home load report an error and hide the
		// spinner.
		Stub.failNext("banner-m/query/list");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		main = c.get();
		View spinner = main.findViewById(R.id.loading_ll_homepage);
		Stub.waitFor("failure told", () -> failed() && spinner.getVisibility() == View.GONE);
		ViewPager pager = main.findViewById(R.id.homepage_viewpager);
		drag(main.findViewById(R.id.pulltorefresh_homepage), 50, 300);
		// A pull after the failure loads the banners.
		Stub.waitFor("banners", () -> pager.getAdapter() != null && spinner.getVisibility() == View.GONE);
		int shown = pager.getCurrentItem();
		c.pause().stop().destroy();
		ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
		// Seven idle seconds after destroy leave the page unchanged, so auto-scroll ended with the
		// screen.
		assertEquals(shown, pager.getCurrentItem());
	}

	@Test
	public void homeTellsOfAFailedProductLoadAndItsEmptiedListTakesATap() throws Exception {
		openHome();
		Stub.failNext("index/query/recommen");
		drag(main.findViewById(R.id.pulltorefresh_homepage), 50, 300);
		Stub.waitFor("failure told", ProductTest::failed);
		// The list emptied by the failed reload must accept a long touch without throwing.
		press(home);
	}

	@Test
	public void aRecreatedHomeShowsOneTabAndTappingMoreAgainKeepsOne() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Stub.waitFor("home", () -> count(c.get().findViewById(R.id.listview_home_page)) == 3
				&& ((ViewPager) c.get().findViewById(R.id.homepage_viewpager)).getAdapter() != null);
		main = c.recreate().get();
		Stub.waitFor("home again", () -> main.findViewById(R.id.loading_ll_homepage).getVisibility() == View.GONE);
		assertEquals(1, shown(main, R.id.frame_layout));
		Stub.click(main, R.id.tv_more);
		Stub.click(main, R.id.tv_more);
		Stub.settle();
		assertEquals(1, shown(main, R.id.frame_layout));
		// Tapping More twice adds exactly one More fragment beside the home one.
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.frame_layout)).getChildCount()); // home and one More
	}

	@Test
	public void investTabLoadsPagesOfFiveAndARefreshGoesBackToPageOne() throws Exception {
		ActivityController<MainActivity> tab = Robolectric.buildActivity(MainActivity.class).setup();
		main = tab.get();
		Stub.click(main, R.id.tv_myinvest);
		Stub.waitFor("invest tab", () -> main.findViewById(R.id.listview_invest) != null);
		ListView list = main.findViewById(R.id.listview_invest);
		SwipeRefreshLoadingLayout pull = main.findViewById(R.id.pulltorefresh);
		View spinner = main.findViewById(R.id.loading_ll_invest);
		Stub.waitFor("page 1", () -> count(list) == 5 && spinner.getVisibility() == View.GONE);
		// A 30 px drag is too short to refresh, so the spinner must stay hidden.
		drag(pull, 50, 80); // shorter than a pull
		assertEquals(View.GONE, spinner.getVisibility());
		// Selecting row 4, the last of page 1, puts the list at its bottom, where dragging upward
		// asks for the next page.
		list.setSelection(4);
		Stub.settle();
		drag(pull, 300, 100);
		// A second drag during a load must not request another page. The settle below confirms the
		// count stays at 10.
		drag(pull, 300, 100); // no second load while one runs
		Stub.waitFor("page 2", () -> count(list) == 10);
		Stub.settle();
		assertEquals(10, count(list));
		// One query of 10 rows on page 1 returns what two pages of 5 should show.
		JSONArray all = json("product/list", "rows", "10", "page", "1", "pTypes", "B028000,B028001,B028002,B028003",
				"pSubtyps", "B017001,B017002,B017003").getJSONArray("rows");
		for (int i = 0; i < 10; i++) {
			JSONObject p = all.getJSONObject(i);
			assertEquals(p.getString("pName"), row(list, i, R.id.tv_pname_invest, R.id.tv_pname_invest_u));
			assertEquals(p.getString("pName"), label(p.getString("projectStatus")),
					row(list, i, R.id.btn_item_invest, R.id.btn_item_invest_u));
		}
		// A row drawn again stops the countdown of the view it replaces (row 6 is coming).
		View old = list.getAdapter().getView(6, null, list);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Passing the old view back as the recycled one must stop its countdown, checked below by
		// its frozen text.
		View again = list.getAdapter().getView(6, old, list);
		String left = text(old, R.id.remaining);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(left, left.startsWith("剩余时间") && left.equals(text(old, R.id.remaining)));
		List<MyInvestRows> u = Arrays.asList(new Gson().fromJson(uPlans(), MyInvestRows[].class));
		for (int i = 4; i < 6; i++) { // a repaid and a completed U plan
			assertEquals(label(u.get(i).getProjectStatus()),
					text(new InvestListAdapter(u, main).getView(i, null, list), R.id.btn_item_invest_u));
		}
		list.setSelection(0);
		Stub.settle();
		drag(pull, 50, 300);
		// A pull from the top resets to page 1 with five rows.
		Stub.waitFor("page 1 again", () -> count(list) == 5 && spinner.getVisibility() == View.GONE);
		assertEquals(all.getJSONObject(4).getString("pName"), row(list, 4, R.id.tv_pname_invest, R.id.tv_pname_invest_u));
		assertEquals(all.getJSONObject(0).getString("projectId"), tap(list, 0).getStringExtra("id"));
		left = text(again, R.id.remaining);
		// Destroying the screen must also stop the countdown of the view that was rebound above.
		tab.destroy(); // closing the screen stops the countdowns still running
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(left, left.startsWith("剩余时间") && left.equals(text(again, R.id.remaining)));
	}

	@Test
	public void investTabTellsOfAFailedPageLoadsItAgainAndKeepsOneQueue() throws Exception {
		ListView list = invest();
		long threads = dispatchers();
		list.setSelection(4);
		Stub.settle();
		Stub.failNext("product/list");
		// With the list at its bottom, an upward drag asks for page 2, which fails here.
		drag(main.findViewById(R.id.pulltorefresh), 300, 100);
		Stub.waitFor("failure told", ProductTest::failed);
		drag(main.findViewById(R.id.pulltorefresh), 300, 100);
		Stub.waitFor("page 2", () -> count(list) == 10);
		// After the retry, row 5 must be the first row of page 2 (five rows per page), so the
		// failed page was not skipped or doubled.
		assertEquals(json("product/list", "rows", "5", "page", "2", "pTypes", "B028000,B028001,B028002,B028003",
				"pSubtyps", "B017001,B017002,B017003").getJSONArray("rows").getJSONObject(0).getString("pName"),
				row(list, 5, R.id.tv_pname_invest, R.id.tv_pname_invest_u));
		// The thread count must not grow, so paging reuses one request queue.
		assertTrue(dispatchers() <= threads); // no queue of its own for each page
	}

	@Test
	public void investTabTellsOfAFailedRefreshAndItsEmptiedListTakesATap() throws Exception {
		ListView list = invest();
		Stub.failNext("product/list");
		drag(main.findViewById(R.id.pulltorefresh), 50, 300);
		// A failed refresh must show the error and hide the spinner. The emptied list then takes a
		// touch.
		Stub.waitFor("failure told", () -> failed() && main.findViewById(R.id.loading_ll_invest).getVisibility() == View.GONE);
		press(list);
	}

	private ListView invest() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Stub.click(main, R.id.tv_myinvest);
		Stub.waitFor("page 1", () -> main.findViewById(R.id.listview_invest) != null
				&& count(main.findViewById(R.id.listview_invest)) == 5
				&& main.findViewById(R.id.loading_ll_invest).getVisibility() == View.GONE);
		return main.findViewById(R.id.listview_invest);
	}

	private static boolean failed() {
		return "服务器访问异常".equals(ShadowToast.getTextOfLatestToast());
	}

	/** A finger held on the first row past the tap timeout, then lifted. */
	private static void press(View list) {
		// Pressing down at time 0 and lifting at time 200, with the looper idled 200 ms in
		// between, makes the touch last past the tap timeout.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		list.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, 100, 10, 0));
		Stub.settle();
	}

	private static long dispatchers() {
		// Counts live NetworkDispatcher threads, which Volley starts per request queue, as a
		// measure of how many queues exist.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	@Test
	public void detailsShowEachStatusAndMoreOpensTheProjectTabsOfItsType() throws Exception {
		openHome(); // open (the first on the home screen), coming, full, repaying, repaid, finished:
		for (String id : new String[] { "P1001", "P1007", "P1009", "P1011", "P1014", "P1015" }) {
			JSONObject m = json("product/query/detail", "projectId", id).getJSONArray("model").getJSONObject(0);
			// P1001 comes from a real tap on the home list. The other ids get the same extras
			// built by hand.
			Intent i = id.equals("P1001") ? tap(home, 0) : new Intent().putExtra("id", id).putExtra("name", m.getString("pName"))
					.putExtra("status", m.getString("projectStatus")).putExtra("type", m.getString("pType"))
					.putExtra("subtype", m.getString("pSubtyp")).putExtra("deadlinetype", m.getString("deadlineType"));
			ProductDetailsActivity d = Robolectric.buildActivity(ProductDetailsActivity.class, i).setup().get();
			String status = m.getString("projectStatus");
			int amount = m.getInt("amount"), raised = m.getInt("rAmountSum");
			Stub.waitFor(id, () -> label(status).equals(text(d, R.id.btn_pro_det_invest)));
			// Only status B025008 leaves the invest button clickable.
			assertEquals(id, status.equals("B025008"), d.findViewById(R.id.btn_pro_det_invest).isClickable());
			// The amount is shown in units of 10000 yuan. For example, an amount of 10000000 in
			// hundredths shows as "10.0".
			assertEquals(id, amount / 1000000f + "", text(d, R.id.tv_product_details_amount));
			String figures = progress(d) + " " + text(d, R.id.tv_product_details_tvrate) + " "
					+ text(d, R.id.tv_product_details_balance);
			if (status.equals("B025008")) {
				// Progress is in hundredths of a percent: 10000 × raised / amount, with a
				// tolerance of 1. A quarter raised gives 2500.
				assertEquals(10000L * raised / amount, progress(d), 1);
				// The balance is the remaining amount in yuan: (amount − raised) / 100.
				assertTrue(figures, figures.endsWith(" " + (amount - raised) / 100));
			} else if (status.equals("B025007")) {
				// A coming plan shows no progress, a zero rate, and the whole amount in yuan as
				// its balance.
				assertEquals("0 0.00 " + amount / 100, figures);
				Stub.waitFor("countdown", () -> text(d, R.id.remaining_priduct).matches("剩余时间 [12]天\\d+小时\\d+分\\d+秒"));
			} else {
				// All other statuses show a full bar, a rate of 100 and a balance of 0.
				assertEquals(id, "10000 100 0", figures);
			}
			if (id.equals("P1001")) {
				ProjectDetailsActivity p = more(d, R.id.tv_pro_det_mor, ProjectDetailsActivity.class);
				JSONObject intro = json("product/query/introduce", "projectId", id);
				Stub.waitFor("project", () -> intro.getJSONObject("prudt20").getString("sIndrtd")
						.equals(text(p, R.id.tv_project_detail_sindrtd)));
				assertEquals(4, count(p.findViewById(R.id.project_details_lv1)));
				JSONObject second = intro.getJSONArray("prudt60").getJSONObject(2); // first picture of the second kind
				assertEquals(second.getString("lDes"), row(p.findViewById(R.id.gridview2), 0, R.id.item_gridview_tv));
				investors(p, R.id.tv_invest_record, id);
			} else if (m.getString("pType").equals("B028001")) {
				ProjectDetailActivityCar car = more(d, R.id.tv_pro_det_mor, ProjectDetailActivityCar.class);
				JSONObject served = json("product/query/introduce", "projectId", id).getJSONObject("prudt11");
				Stub.waitFor("car", () -> served.getString("carVersion").equals(text(car, R.id.tv_car_type)));
				assertEquals(2, count(car.findViewById(R.id.car_gridview1)));
				investors(car, R.id.tv_project_car_record, id);
			}
		}
	}

	@Test
	public void aFailedDetailEndsItsSpinnerAndRecreatedProjectTabsShowOneFragment() throws Exception {
		openHome();
		Intent open = tap(home, 0);
		Stub.failNext("product/query/detail");
		ProductDetailsActivity d = Robolectric.buildActivity(ProductDetailsActivity.class, open).setup().get();
		Stub.waitFor("error", () -> "服务器访问异常".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, d.findViewById(R.id.loading_ll_pro_detail).getVisibility());
		recreated(ProjectDetailsActivity.class, "P1001", R.id.loading_ll_project, R.id.tv_invest_record,
				R.id.project_frame_layout);
		recreated(ProjectDetailActivityCar.class, "P1004", R.id.loading_ll_project_car, R.id.tv_project_car_record,
				R.id.project_car_frame_layout);
	}

	@Test
	public void uPlanPreselectsTheCheckedOptionATapChoosesAnotherAndInvestTakesIt() throws Exception {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // as on a phone: layout selects no row
		Stub.login("demo", "demo12345");
		openHome();
		Intent open = tap(home, 1);
		assertEquals("P1002", open.getStringExtra("id")); // the open U plan, second of the recommended
		ProductDetailsActiivity_u d = Robolectric.buildActivity(ProductDetailsActiivity_u.class, open).setup().get();
		ListView options = d.findViewById(R.id.lv_produc_det_u);
		Stub.waitFor("options", () -> count(options) == 3 && "立即投资".equals(text(d, R.id.btn_pro_det_u_invest)));
		assertEquals("您已选择年利率为9.5%的产品，产品周期为6个月", shadowOf(confirm(d)).getMessage().toString()); // served checked

		// Tapping row 2 selects another option than the checked one. The confirm message and the
		// io extra then follow that row.
		options.performItemClick(options.getAdapter().getView(2, null, options), 2, 0);
		AlertDialog confirm = confirm(d);
		assertEquals("您已选择年利率为11.0%的产品，产品周期为12个月", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Stub.settle();
		Intent invest = shadowOf(d).getNextStartedActivity();
		assertEquals(WantInvestActivity.class.getName(), invest.getComponent().getClassName());
		// Row 2's choice arrives at the invest screen as io "3".
		assertEquals("3", invest.getStringExtra("io"));

		ProjectDetailActivity_u p = more(d, R.id.tv_product_details_u_more, ProjectDetailActivity_u.class);
		JSONObject risk = json("product/query/introduce", "projectId", "P1002").getJSONArray("prudt40").getJSONObject(0);
		Stub.waitFor("u project", () -> risk.getString("lDstypName").equals(text(p, R.id.tv_project_detail_u_company)));
		investors(p, R.id.tv_project_record_u, "P1002");
	}

	@Test
	public void aFailedUPlanDetailEndsItsSpinnerAndRecreatedUTabsShowOneFragment() throws Exception {
		openHome();
		Intent open = tap(home, 1);
		Stub.failNext("product/query/detail");
		ProductDetailsActiivity_u d = Robolectric.buildActivity(ProductDetailsActiivity_u.class, open).setup().get();
		Stub.waitFor("error", () -> "服务器访问异常".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, d.findViewById(R.id.loading_ll_pro_detail_u).getVisibility());
		recreated(ProjectDetailActivity_u.class, "P1002", R.id.loading_ll_project_u, R.id.tv_project_record_u,
				R.id.project_u_frame_layout);
	}

	/** A project screen recreated once its details show: the investors tab then shows alone. */
	private static void recreated(Class<? extends Activity> screen, String id, int loading, int tab, int frame)
			throws Exception {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(screen,
				new Intent().putExtra("id", id).putExtra("status", "B025008")).setup();
		Stub.waitFor("details", () -> c.get().findViewById(loading).getVisibility() == View.GONE);
		// Recreating only after the details have loaded tests restoring a screen whose fragments
		// already exist.
		Activity a = c.recreate().get();
		Stub.waitFor("details again", () -> a.findViewById(loading).getVisibility() == View.GONE);
		investors(a, tab, id);
		// After recreation, exactly one child of the tab container may be visible.
		assertEquals(screen.getSimpleName(), 1, shown(a, frame));
	}

	/** Children of a tab container that the user sees. */
	private static int shown(Activity a, int frame) {
		ViewGroup g = a.findViewById(frame);
		int n = 0;
		for (int i = 0; i < g.getChildCount(); i++) {
			n += g.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	private void openHome() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		home = main.findViewById(R.id.listview_home_page);
		ViewPager pager = main.findViewById(R.id.homepage_viewpager);
		// Home is ready once it has three recommended rows and a banner adapter.
		Stub.waitFor("home", () -> count(home) == 3 && pager.getAdapter() != null);
		while (shadowOf(main).getNextStartedActivity() != null) { // e.g. the MainActivity a login went on to
		}
	}

	private Intent tap(ListView list, int i) {
		// The intent is read from main, so the list must belong to main.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
		return shadowOf(main).getNextStartedActivity();
	}

	private static AlertDialog confirm(Activity d) {
		// The previous dialog is remembered, so the wait needs the dialog raised by this click.
		Object shown = ShadowAlertDialog.getLatestAlertDialog();
		Stub.click(d, R.id.btn_pro_det_u_invest);
		Stub.waitFor("confirm", () -> ShadowAlertDialog.getLatestAlertDialog() != shown);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static <T extends Activity> T more(Activity d, int id, Class<T> screen) {
		Stub.click(d, id);
		Intent more = shadowOf(d).getNextStartedActivity();
		assertEquals(screen.getName(), more.getComponent().getClassName());
		return Robolectric.buildActivity(screen, more).setup().get();
	}

	/** The investors tab lists the project's investors, newest first. */
	private static void investors(Activity a, int tab, String id) throws Exception {
		Stub.click(a, tab);
		JSONArray served = json("product/query/invest", "projectId", id).getJSONArray("invest");
		Stub.waitFor("investors", () -> a.findViewById(R.id.listview_project_record) != null
				&& count(a.findViewById(R.id.listview_project_record)) == served.length());
		assertEquals(served.getJSONObject(0).getString("cUsername"),
				row(a.findViewById(R.id.listview_project_record), 0, R.id.tv_item_invest_note_pname));
	}

	/** Button text of a status (an open product below its amount). */
	private static String label(String s) {
		// Statuses from B025021 upward read as completed. Any other unlisted status, such as
		// B025010, reads as repaying.
		return s.equals("B025007") ? "敬请期待" : s.equals("B025008") ? "立即投资" : s.equals("B025009") ? "已投满"
				: s.equals("B025011") ? "已还款" : s.compareTo("B025021") >= 0 ? "已完成" : "还款中";
	}

	/** A finger drag from y0 to y1: down, two moves, up. */
	private static void drag(View v, float y0, float y1) {
		for (int k = 0; k < 4; k++) {
			// Events are spaced 50 ms apart. drag(50, 300) goes down at 50, moves to 175 then 300,
			// and lifts at 300.
			int action = k == 0 ? MotionEvent.ACTION_DOWN : k == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(0, 50 * k, action, 100, k == 0 ? y0 : k == 1 ? (y0 + y1) / 2 : y1, 0));
		}
	}

	private static int progress(Activity d) {
		return ((ProgressBar) d.findViewById(R.id.pb_product_details)).getProgress();
	}

	private static int count(AdapterView<?> v) {
		// A list with no adapter yet counts as 0 rows, so wait predicates can poll before the
		// load.
		return v.getAdapter() == null ? 0 : v.getAdapter().getCount();
	}

	/** Text of the first of the ids found in row i. */
	private static String row(AdapterView<?> list, int i, int... ids) {
		// The row is built fresh from the adapter, so rows outside the visible area can be read
		// too.
		View row = list.getAdapter().getView(i, null, list);
		for (int id : ids) {
			if (row.findViewById(id) != null) {
				return ((TextView) row.findViewById(id)).getText().toString();
			}
		}
		// null means none of the ids is in the row.
		return null;
	}

	/** The served U plans, with a repaid and a completed copy of the third added. */
	private static String uPlans() throws Exception {
		JSONArray u = json("product/list", "rows", "4", "pTypes", "B028003").getJSONArray("rows");
		for (String s : new String[] { "B025011", "B025021" }) {
			// The third plan is copied through its JSON text, so changing projectStatus leaves the
			// original row untouched. The copies become rows 4 and 5.
			u.put(new JSONObject(u.getJSONObject(2).toString()).put("projectStatus", s));
		}
		return u.toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		TextView t = a.findViewById(id);
		// Returns null when the view is missing, so wait predicates can run before the layout
		// exists.
		return t == null ? null : t.getText().toString();
	}

	private static JSONObject json(String path, String... form) throws Exception {
		// Requests are sent without a session cookie, with the form given as name and value pairs.
		return new JSONObject(Stub.http(path, null, form));
	}
}
