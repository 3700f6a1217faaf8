package com.qualabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.qualabex.activity.LoginActivity;
import com.qualabex.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void homeTabFillsWithTheServersProductsAndWalletAsksForLogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.listview_home_page);
		Stub.waitFor("home list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

		String served = Stub.http("index/query/recommen", null, "rows", "3", "page", "0");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			TextView name = row.findViewById(R.id.tv_pname_invest) != null ? row.findViewById(R.id.tv_pname_invest)
					: row.findViewById(R.id.tv_pname_invest_u);
			assertTrue(name.getText() + " served", served.contains("\"" + name.getText() + "\""));
		}

		Stub.click(main, R.id.tv_mywallet);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
