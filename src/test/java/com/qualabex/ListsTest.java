package com.qualabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qualabex.activity.MainActivity;
import com.qualabex.activity.ProductDetailsActivity;
import com.qualabex.activity.RegisterActivity;
import com.qualabex.pulltorefresh.SwipeRefreshLoadingLayout;
import com.qualabex.util.RotateLoading;
import com.qualabex.util.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The shared widgets' rules, through the screens that use them: pull/load gestures, spinner, time left, SMS countdown. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	/**
	 * A finger drag on view v from fromDp to toDp (dp below v's top), held still before it lifts so no fling follows.
	 * The main looper is not run, so no reply arrives while the test looks at what the gesture started.
	 */
	private static void drag(Activity a, View v, int fromDp, int toDp) {
		float d = v.getResources().getDisplayMetrics().density;
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y0 = at[1] + fromDp * d, y1 = at[1] + toDp * d;
		long t0 = SystemClock.uptimeMillis(), t = t0;
		a.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 10; i++) {
			a.dispatchTouchEvent(MotionEvent.obtain(t0, t += 20, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
		}
		a.dispatchTouchEvent(MotionEvent.obtain(t0, t += 300, MotionEvent.ACTION_MOVE, x, y1, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_UP, x, y1, 0));
	}

	@Test
	public void investListRefreshesOnlyOnAFullPullFromTheTopAndLoadsOnePageAtItsEnd() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Stub.click(main, R.id.tv_myinvest);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = main.findViewById(R.id.listview_invest);
		View spinner = main.findViewById(R.id.loading_ll_invest);
		SwipeRefreshLoadingLayout swipe = main.findViewById(R.id.pulltorefresh);
		Stub.waitFor("invest list", () -> list.getCount() == 5 && spinner.getVisibility() == View.GONE);

		drag(main, list, 20, 60); // too short
		assertFalse(swipe.isRefreshing());
		assertEquals(View.GONE, spinner.getVisibility());

		drag(main, list, 200, 100); // scroll down a little: neither at the top nor at the end
		assertTrue(list.canScrollList(-1));
		assertFalse(swipe.isLoading());
		drag(main, list, 20, 220); // a pull that starts below the top only scrolls back up
		assertFalse(list.canScrollList(-1));
		assertFalse(swipe.isRefreshing());
		assertEquals(View.GONE, spinner.getVisibility());

		drag(main, list, 20, 200);
		assertTrue(swipe.isRefreshing());
		assertEquals(View.VISIBLE, spinner.getVisibility());
		Stub.waitFor("refreshed", () -> !swipe.isRefreshing() && spinner.getVisibility() == View.GONE);
		assertEquals(5, list.getCount());

		for (int i = 0; i < 6 && !swipe.isLoading(); i++) {
			drag(main, list, 300, 20);
		}
		assertTrue(swipe.isLoading());
		drag(main, list, 300, 20); // no second load while one runs
		Stub.waitFor("page 2", () -> list.getCount() == 10 && !swipe.isLoading());
		Stub.settle();
		assertEquals(10, list.getCount());
	}

	@Test
	public void homeSpinnerStopsAndHidesWhenTheListFillsAndTurnsAgainOnAPull() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.listview_home_page);
		View spinnerPane = main.findViewById(R.id.loading_ll_homepage);
		RotateLoading spinner = main.findViewById(R.id.rotateloading_homepage);
		Stub.waitFor("home list", () -> list.getCount() > 0 && spinnerPane.getVisibility() == View.GONE);
		assertFalse(spinner.isStart());
		assertEquals(list.getCount(), list.getChildCount()); // inside the ScrollView every row is laid out

		Object before = list.getAdapter();
		drag(main, main.findViewById(R.id.sv_homepage), 20, 200);
		assertTrue(spinner.isStart());
		assertEquals(View.VISIBLE, spinnerPane.getVisibility());
		Stub.waitFor("home refilled", () -> list.getAdapter() != before && list.getCount() > 0
				&& spinnerPane.getVisibility() == View.GONE);
		assertFalse(spinner.isStart());
	}

	private static long parseLeft(CharSequence text) {
		Matcher m = Pattern.compile("剩余时间 (\\d+)天(\\d+)小时(\\d+)分(\\d+)秒").matcher(text);
		assertTrue(text.toString(), m.matches());
		return ((Long.parseLong(m.group(1)) * 24 + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3))) * 60
				+ Long.parseLong(m.group(4));
	}

	@Test
	public void notYetOpenProductCountsDownItsTimeLeftInDaysHoursMinutesSeconds() throws Exception {
		assertEquals("0天23小时59分59秒", TimeUtils.formatDuring(86399999L));
		assertEquals("1天0小时0分0秒", TimeUtils.formatDuring(86400000L));
		assertEquals("1天2小时3分4秒", TimeUtils.formatDuring(93784000L));

		String served = Stub.http("product/query/detail", null, "projectId", "P1007");
		Matcher plan = Pattern.compile("\"pPlandate\"\\s*:\\s*\"([^\"]+)\"").matcher(served);
		assertTrue(served, plan.find());
		long planned = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(plan.group(1)).getTime();
		long before = System.currentTimeMillis();

		Intent open = new Intent().putExtra("status", "B025007").putExtra("type", "B028000").putExtra("name", "商票通A02")
				.putExtra("id", "P1007").putExtra("deadlinetype", "B027000").putExtra("subtype", "B017001");
		ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class,
				open.setClassName("com.qualabex", ProductDetailsActivity.class.getName())).setup().get();
		TextView remaining = details.findViewById(R.id.remaining_priduct);
		Stub.waitFor("time left", () -> remaining.getText().length() > 0);
		long shown = parseLeft(remaining.getText()) * 1000;
		assertTrue(shown + " shown", shown <= planned - before && shown > planned - System.currentTimeMillis() - 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(shown - 1000, parseLeft(remaining.getText()) * 1000);
	}

	@Test
	public void codeButtonCountsDownDisabledAndComesBackAtTheEnd() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Button code = reg.findViewById(R.id.btn_regist_phone_test);
		CharSequence label = code.getText();
		int colour = code.getCurrentTextColor();
		Stub.type(reg, R.id.et_regist_phone, Stub.newPhone());
		Stub.click(reg, R.id.btn_regist_phone_test);
		Stub.waitFor("countdown", () -> !code.isEnabled());
		assertEquals("60秒后重新获取", code.getText().toString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertFalse(code.isEnabled());
		assertEquals("1秒后重新获取", code.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(code.isEnabled());
		assertEquals(label, code.getText());
		assertEquals(colour, code.getCurrentTextColor());
	}
}
