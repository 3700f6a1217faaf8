/*
 * Starts MainActivity under Robolectric with native graphics and runs the main looper until the
 * home list has rows and its loading view is gone. It then advances the looper clock until the
 * current banner page holds a bitmap. It prints the banner count and each product row's name and
 * rate, lays the window out at 480×800, draws it into a bitmap and writes home.png to the
 * directory in the build.directory system property.
 */
package com.qualabex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualabex.activity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The start command (README): launches the app's launcher screen, waits for the home screen to fill, prints it and saves a picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {

	@Test
	public void start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.listview_home_page);
		Stub.waitFor("home screen", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0
				&& main.findViewById(R.id.loading_ll_homepage).getVisibility() == View.GONE);
		// Lets replies that are still in flight land before the banners are inspected.
		Stub.settle();
		android.support.v4.view.ViewPager banners = main.findViewById(R.id.homepage_viewpager);
		// the image loader hands pictures over after a short delay on the main looper: let its clock run
		Stub.waitFor("banner picture", () -> {
			// idleFor moves the looper's clock forward 100 ms on each poll, so delayed posts
			// become due; plain idle would not run them.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			ImageView picture = banners.getChildAt(banners.getCurrentItem()).findViewById(R.id.img_home_viewpage);
			return picture.getDrawable() instanceof BitmapDrawable;
		});
		System.out.println("Home screen: " + (banners.getAdapter().getCount() - 2) + " banners");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getChildAt only covers rows that have been laid out, so a row without a child view
			// is built by the adapter instead.
			View row = list.getChildAt(i) != null ? list.getChildAt(i) : list.getAdapter().getView(i, null, list);
			// Rows use one of two layouts: the plain product row, or the "_u" row, which has its
			// own name id and a minimum-rate id in place of the rate.
			TextView name = row.findViewById(R.id.tv_pname_invest) != null ? row.findViewById(R.id.tv_pname_invest)
					: row.findViewById(R.id.tv_pname_invest_u);
			TextView rate = row.findViewById(R.id.tv_rate_invest) != null ? row.findViewById(R.id.tv_rate_invest)
					: row.findViewById(R.id.tv_minrate_invest_u);
			System.out.println("Product: " + name.getText() + "  rate " + rate.getText());
		}
		View decor = main.getWindow().getDecorView();
		// The decor view must be measured and laid out at exactly the bitmap's size before draw,
		// so the drawing fills the whole 480×800 picture.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File png = new File(System.getProperty("build.directory"), "home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the result.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + png);
	}
}
