/*
 * Collects every R reference in the app's Java sources and checks that each resolves, through the
 * packed resources, back to the same type and name. It then starts each activity the manifest
 * declares, giving it the extras its caller would. Both tests go through the Robolectric
 * application, so they read the packaged resource table and manifest rather than the source files.
 */
package com.qualabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.qualabex.tool.Url;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** The packed resources carry R.java's numbers, and every screen of the manifest opens with them. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void everyResourceTheCodeNamesResolvesToItsOwnName() throws Exception {
		TreeSet<String> used = new TreeSet<>();
		// The lookbehind rejects a dot or word character before R, so qualified references such as
		// android.R.id.x are not collected; only the seven listed resource types count.
		Pattern ref = Pattern.compile("(?<![\\w.])R\\.(attr|color|drawable|id|layout|string|style)\\.(\\w+)");
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			// Files.walk gives a Stream, and the cast turns its iterator into an Iterable so an
			// ordinary loop can call readString, which throws IOException.
			for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
				Matcher m = ref.matcher(Files.readString(f));
				while (m.find()) {
					// Keys look like "id/btn_login"; the TreeSet checks a name used in many files
					// only once, and in sorted order.
					used.add(m.group(1) + "/" + m.group(2));
				}
			}
		}
		// Guards against a scan that finds nothing, for example from the wrong working directory,
		// where the loop below would pass without checking anything.
		assertTrue(used.size() > 300);
		for (String res : used) {
			String[] tn = res.split("/");
			// "id/btn_login" is split into R$id and the field btn_login, whose static int is read;
			// getResourceName must then give "com.qualabex:id/btn_login", or R.java and the packed
			// table disagree.
			int id = Class.forName("com.qualabex.R$" + tn[0]).getField(tn[1]).getInt(null);
			assertEquals(res, "com.qualabex:" + res, RuntimeEnvironment.getApplication().getResources().getResourceName(id));
		}
	}

	@Test
	public void everyActivityOfTheManifestOpensWithTheExtrasItsCallerGives() throws Exception {
		// The pairs alternate key and value; the three product detail screens share this same set.
		Object[] product = { "id", "P1001", "status", "B025008", "type", "B028000", "name", "商票通A01",
				"subtype", "B017001", "deadlinetype", "B027000" };
		Map<String, Object[]> extras = Map.of("AboutUsDetailsActivity", new Object[] { "type", "1" },
				"AddBankCard", new Object[] { "type", 2 }, "PersonBank", new Object[] { "type", 1 },
				"NetBankInvestActivity", new Object[] { "url", Url.MAIN + "product/project-buy?projectId=P1001&amount=100" },
				"ProductDetailsActivity", product, "ProductDetailsActiivity_u", new Object[] { "id", "P1002",
						"status", "B025008", "type", "B028003", "name", "优选U计划01", "subtype", "B017001" },
				"ProjectDetailsActivity", product, "ProjectDetailActivityCar", product,
				"ProjectDetailActivity_u", new Object[] { "id", "P1002" },
				"WantInvestActivity", new Object[] { "id", "P1001", "model", "普通", "deadLineType", "B027000" });
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.qualabex", PackageManager.GET_ACTIVITIES).activities;
		assertTrue(activities.length > 25);
		for (ActivityInfo info : activities) {
			Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
			// Screens not in the map start with no extras.
			Object[] kv = extras.getOrDefault(cls.getSimpleName(), new Object[0]);
			for (int i = 0; i < kv.length; i += 2) {
				// Integer values go through the int overload so the screen's getIntExtra sees them
				// (AddBankCard gets type 2); every other value is cast to String.
				if (kv[i + 1] instanceof Integer) {
					intent.putExtra((String) kv[i], (int) (Integer) kv[i + 1]);
				} else {
					intent.putExtra((String) kv[i], (String) kv[i + 1]);
				}
			}
			try {
				Robolectric.buildActivity(cls, intent).setup();
			} catch (RuntimeException e) {
				throw new AssertionError(cls.getSimpleName() + " does not open", e);
			}
		}
	}
}
