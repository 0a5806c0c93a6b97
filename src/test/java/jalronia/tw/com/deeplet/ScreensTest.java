/*
 * Opens the device list, presses its Calculator button and checks a keyed sum, then presses its
 * About button and checks the app name and version shown. open takes the activity the list asked
 * to start for a result and builds it from that same intent, and key searches the window's view
 * tree for a button by its label. Both screens are checked in the same list instance, one after
 * the other.
 */
package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The list's Calculator and About buttons open screens that do their work. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void calculatorAndAboutFromTheList() throws Exception {
		DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class).setup().get();

		list.findViewById(R.id.device_list_calculator_Btn).performClick();
		// The list must start Calculator for a result with request code 4 (and About below with
		// 5); open fails on either a wrong class or a wrong code.
		Activity calc = open(list, Calculator.class, 4);
		// Keys are pressed in this order, so the expected 30 needs the running total: 12 + 3 gives
		// 15 when × is pressed, then 15 × 2 = 30; a calculator giving × precedence would show 12 +
		// 6 = 18.
		for (String k : new String[] { "1", "2", "+", "3", "×", "2", "=" })
			key(calc.getWindow().getDecorView(), k).performClick();
		assertEquals("(12 + 3) × 2", "30",
				((TextView) calc.findViewById(R.id.calculator_display)).getText().toString());

		list.findViewById(R.id.device_list_about_Btn).performClick();
		Activity about = open(list, About.class, 5);
		assertEquals(about.getString(R.string.app_name),
				((TextView) about.findViewById(R.id.about_name)).getText().toString());
		// The version is read from the package info, so the check follows the manifest; a null or
		// empty versionName fails the next assertion first.
		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		assertTrue("the manifest names a version", version != null && !version.isEmpty());
		// The text must be STR_ABOUT_VERSION formatted with that version, not the bare version.
		assertEquals(about.getString(R.string.STR_ABOUT_VERSION, version),
				((TextView) about.findViewById(R.id.about_version)).getText().toString());
	}

	private static Activity open(Activity list, Class<? extends Activity> cls, int requestCode) {
		// This is null if the click started nothing, and then the next line fails with a
		// NullPointerException rather than an assertion message.
		IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(cls.getName(), next.intent.getComponent().getClassName());
		assertEquals(requestCode, next.requestCode);
		// Building from the list's intent keeps its extras; setup takes the activity through
		// create, start and resume.
		return Robolectric.buildActivity(cls, next.intent).setup().get();
	}

	/** The calculator key with this label. */
	private static View key(View v, String label) {
		// Depth-first in child order, so the first button whose text equals the label wins.
		if (v instanceof Button && label.equals(((Button) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View k = key(((ViewGroup) v).getChildAt(i), label);
				if (k != null) return k;
			}
		}
		// No match gives null, and performClick on it in the caller throws.
		return null;
	}
}
