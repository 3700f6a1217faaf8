/*
 * Robolectric tests drive the app's screens and widgets, then check what they show. One checks a
 * product's time-left countdown against the served plan date, one checks the SMS code button's
 * countdown on registration, and one checks the texts and colour that the progress ring draws.
 * Advancing the main looper with idleFor moves each countdown forward in fake time, so no test
 * waits in real time.
 */
package com.qualabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.qualabex.activity.ProductDetailsActivity;
import com.qualabex.activity.RegisterActivity;
import com.qualabex.util.Progress;
import com.qualabex.util.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The shared widgets' rules, through the screens that use them: time left, SMS countdown. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/**
	 * Converts the whole label to seconds, failing with the text as message when it does not
	 * match, e.g. 1天2小时3分4秒 gives ((1*24+2)*60+3)*60+4 = 93784.
	 */
	private static long parseLeft(CharSequence text) {
		Matcher m = Pattern.compile("剩余时间 (\\d+)天(\\d+)小时(\\d+)分(\\d+)秒").matcher(text);
		assertTrue(text.toString(), m.matches());
		return ((Long.parseLong(m.group(1)) * 24 + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3))) * 60
				+ Long.parseLong(m.group(4));
	}

	@Test
	public void notYetOpenProductCountsDownItsTimeLeftInDaysHoursMinutesSeconds() throws Exception {
		// Partial seconds are dropped: 86399999 ms is one millisecond short of a day, so it shows
		// 23:59:59.
		assertEquals("0天23小时59分59秒", TimeUtils.formatDuring(86399999L));
		assertEquals("1天0小时0分0秒", TimeUtils.formatDuring(86400000L));
		assertEquals("1天2小时3分4秒", TimeUtils.formatDuring(93784000L));

		String served = Stub.http("product/query/detail", null, "projectId", "P1007");
		Matcher plan = Pattern.compile("\"pPlandate\"\\s*:\\s*\"([^\"]+)\"").matcher(served);
		assertTrue(served, plan.find());
		long planned = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(plan.group(1)).getTime();
		// Taken before the screen opens, so the shown time can be no more than planned minus this.
		long before = System.currentTimeMillis();

		Intent open = new Intent().putExtra("status", "B025007").putExtra("type", "B028000").putExtra("name", "商票通A02")
				.putExtra("id", "P1007").putExtra("deadlinetype", "B027000").putExtra("subtype", "B017001");
		ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class,
				open.setClassName("com.qualabex", ProductDetailsActivity.class.getName())).setup().get();
		TextView remaining = details.findViewById(R.id.remaining_priduct);
		Stub.waitFor("time left", () -> remaining.getText().length() > 0);
		long shown = parseLeft(remaining.getText()) * 1000;
		// The lower bound allows one second because the display drops partial seconds.
		assertTrue(shown + " shown", shown <= planned - before && shown > planned - System.currentTimeMillis() - 1000);
		// One fake second must lower the label by exactly one second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(shown - 1000, parseLeft(remaining.getText()) * 1000);
	}

	@Test
	public void codeButtonCountsDownDisabledAndComesBackAtTheEnd() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Button code = reg.findViewById(R.id.btn_regist_phone_test);
		CharSequence label = code.getText();
		// Label and colour are kept so that the end of the countdown can be checked to restore
		// both.
		int colour = code.getCurrentTextColor();
		Stub.type(reg, R.id.et_regist_phone, Stub.newPhone());
		Stub.click(reg, R.id.btn_regist_phone_test);
		Stub.waitFor("countdown", () -> !code.isEnabled());
		assertEquals("60秒后重新获取", code.getText().toString());

		// After 59 more seconds the button is still disabled at 1 second, and the next second
		// re-enables it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertFalse(code.isEnabled());
		assertEquals("1秒后重新获取", code.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(code.isEnabled());
		assertEquals(label, code.getText());
		assertEquals(colour, code.getCurrentTextColor());
	}

	@Test
	public void progressRingDrawsTheTextsAndColoursItIsGiven() {
		Progress ring = new Progress(RuntimeEnvironment.getApplication(), null);
		ring.setUpText("35%");
		ring.setDownText("已投");
		ring.setColorDownText(0xff123456);
		// The ring needs a size before draw, or it has no area to lay its texts in.
		ring.layout(0, 0, 160, 160);
		Canvas canvas = new Canvas();
		ring.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		// The up text is drawn first and the down text second, the latter with the colour set
		// above.
		assertEquals("35%", drawn.getDrawnTextEvent(0).text);
		assertEquals("已投", drawn.getDrawnTextEvent(1).text);
		assertEquals(0xff123456, drawn.getDrawnTextEvent(1).paint.getColor());
	}
}
