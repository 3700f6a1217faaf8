/*
 * Checks the More tab of MainActivity: the about-us pages, the help-centre lists, the feedback
 * form and the phone dialog. Each is reached by clicking an entry and building the activity from
 * the intent Robolectric recorded. Help and feedback contents are compared with what the server
 * returns through Stub.http for the same query.
 */
package com.qualabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.qualabex.activity.AboutUsActivity;
import com.qualabex.activity.AboutUsDetailsActivity;
import com.qualabex.activity.FeedBackActivity;
import com.qualabex.activity.HelpCentreActivity;
import com.qualabex.activity.HelpCentreDetailsActivity;
import com.qualabex.activity.MainActivity;
import com.qualabex.tool.Url;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	/** The main screen with its More tab open. */
	private static MainActivity moreTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Stub.click(main, R.id.tv_more);
		// The tab is ready once the about-us entry is present in the layout.
		Stub.waitFor("more tab", () -> main.findViewById(R.id.ll_about_us) != null);
		return main;
	}

	/** Clicks the view and starts the screen it asks for, checking its class. */
	private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
		Stub.click(from, id);
		// The click only records the intent, so the next screen is built here from that intent
		// after its class is checked.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	@Test
	public void aboutUsEntriesOpenTheirPagesOnTheServer() {
		AboutUsActivity about = open(moreTab(), R.id.ll_about_us, AboutUsActivity.class);
		// Entries and page names are paired by index. The first image leads to the first page, and
		// so on.
		int[] entries = { R.id.img_about_us_one, R.id.img_about_us_two, R.id.img_about_us_three, R.id.img_about_us_four };
		String[] pages = { "tiro.htm", "safe.htm", "legal.htm", "who.htm" };
		for (int i = 0; i < 4; i++) {
			AboutUsDetailsActivity page = open(about, entries[i], AboutUsDetailsActivity.class);
			String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
			// Each URL is the server base from the qualabex.server system property with the page
			// name appended.
			assertEquals(System.getProperty("qualabex.server") + pages[i], url);
		}
		AboutUsDetailsActivity page = open(about, entries[0], AboutUsDetailsActivity.class);
		Stub.click(page, R.id.img_about_us_details_back);
		// The back image must finish the details page.
		assertTrue(page.isFinishing());
	}

	@Test
	public void helpEntriesListTheirQuestionsAndATitleOpensToItsText() throws Exception {
		HelpCentreActivity help = open(moreTab(), R.id.ll_help_center, HelpCentreActivity.class);
		int[] entries = { R.id.help_centre_one, R.id.help_centre_two, R.id.help_centre_three, R.id.help_centre_four,
				R.id.help_centre_five, R.id.help_centre_six };
		for (int i = 0; i < 6; i++) {
			Stub.click(help, entries[i]);
			// Entries pass their position as type, 1 to 6. The recorded intent is consumed here
			// and no screen is built.
			assertEquals("" + (i + 1), shadowOf(help).getNextStartedActivity().getStringExtra("type"));
		}
		HelpCentreDetailsActivity list = open(help, entries[5], HelpCentreDetailsActivity.class);
		// The expected list is the server's answer for type 6, the same entry opened above.
		JSONArray served = new JSONObject(Stub.http("help/list", null, "type", "6")).getJSONArray("bizHelp10s");
		ExpandableListView view = list.findViewById(R.id.expand_listview);
		// The adapter appears only after the async load returns, so the group count is read after
		// waiting.
		Stub.waitFor("help list", () -> view.getExpandableListAdapter() != null);
		assertEquals(served.length(), view.getExpandableListAdapter().getGroupCount());
		View title = view.getExpandableListAdapter().getGroupView(0, false, null, view);
		assertEquals(served.getJSONObject(0).getString("hTitle"),
				((TextView) title.findViewById(R.id.tv_helpcentre_group)).getText().toString());
		// Clicking the first group's title must expand it.
		view.performItemClick(title, 0, 0);
		assertTrue(view.isGroupExpanded(0));
		View text = view.getExpandableListAdapter().getChildView(0, 0, true, null, view);
		// The server sends HTML, so the expected text is passed through Html.fromHtml before
		// comparing.
		assertEquals(Html.fromHtml(served.getJSONObject(0).getString("hContent")).toString(),
				((TextView) text.findViewById(R.id.tv_helpcentre_content)).getText().toString());
	}

	@Test
	public void feedbackIsRefusedEmptyKeptWhenFilledAndAFailedReplyKeepsTheScreen() throws Exception {
		FeedBackActivity fb = open(moreTab(), R.id.ll_feed_back, FeedBackActivity.class);
		// The stored feedback is read from a stub endpoint built by replacing "/app/" in Url.MAIN.
		String feedbackUrl = Url.MAIN.replace("/app/", "/stub/feedback");
		// The row count is taken before submitting, so the check afterwards counts only this
		// test's row.
		int kept = new JSONObject(Stub.http(feedbackUrl, null)).getJSONArray("rows").length();

		Stub.click(fb, R.id.btn_feed_back);
		// An empty form is refused locally with a toast, and nothing is sent.
		assertEquals("意见反馈未填写", ShadowToast.getTextOfLatestToast());

		Stub.type(fb, R.id.feedback, "   ");
		Stub.click(fb, R.id.btn_feed_back);
		// Only spaces get past the empty check. The failed reply shows an error toast and leaves
		// the screen open.
		Stub.waitFor("error toast", () -> "数据访问异常".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(fb.isFinishing());

		// Adding a fresh phone number makes the text unique, so the last stored row can be
		// identified as this one.
		String text = "反馈" + Stub.newPhone();
		Stub.type(fb, R.id.feedback, text);
		Stub.type(fb, R.id.phone, "13712345678");
		Stub.click(fb, R.id.btn_feed_back);
		Stub.waitFor("thanks toast", () -> "提交成功，感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
		// A successful reply finishes the screen and appends exactly one row with the text and
		// contact.
		assertTrue(fb.isFinishing());
		JSONArray rows = new JSONObject(Stub.http(feedbackUrl, null)).getJSONArray("rows");
		assertEquals(kept + 1, rows.length());
		JSONObject last = rows.getJSONObject(rows.length() - 1);
		assertEquals(text, last.getString("feedback"));
		assertEquals("13712345678", last.getString("contact"));
	}

	@Test
	public void phoneDialogCallsTheNumberOrCloses() {
		MainActivity main = moreTab();
		Stub.click(main, R.id.ll_phone);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog title shows the number with dashes.
		assertEquals("400-000-0000", shadowOf(dialog).getTitle().toString());
		assertEquals("拨打", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Stub.settle();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The negative button dials with ACTION_CALL, using the number with its dashes removed.
		assertEquals("tel:4000000000", call.getDataString());

		Stub.click(main, R.id.ll_phone);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("取消", again.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// In the second dialog the positive button is the cancel one. It closes the dialog and
		// starts nothing.
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Stub.settle();
		assertFalse(again.isShowing());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
