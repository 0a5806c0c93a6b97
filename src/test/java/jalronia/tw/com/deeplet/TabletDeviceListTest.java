/*
 * Runs the device list with a tablet qualifier at least 600dp wide, where Add puts EditDevice into
 * fragment_container beside the list. The test fills in a name and the loopback address, presses
 * OK and checks that the fragment is gone and that row 1 holds the new name.
 */
package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The device list on a tablet (sw600dp layout): the editor opens beside the list, and OK closes it and lists the device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp")
public class TabletDeviceListTest {

	@Test
	public void addInFragmentContainer() {
		DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		list.findViewById(R.id.device_list_add_Btn).performClick();
		// Fragment transactions are posted to the main looper, so it is idled before the lookup;
		// without this the container would still be empty.
		ShadowLooper.idleMainLooper();
		View editor = list.findViewById(R.id.fragment_container);
		assertTrue("EditDevice in fragment_container", list.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container) instanceof EditDevice);

		((EditText) editor.findViewById(R.id.edit_name)).setText("dvr-t");
		((EditText) editor.findViewById(R.id.edit_address)).setText(DeviceListTest.LOOPBACK);
		editor.findViewById(R.id.ok_Btn).performClick();
		// Idled again so the removal queued by OK has run before the checks.
		ShadowLooper.idleMainLooper();

		assertNull("the editor leaves", list.getSupportFragmentManager().findFragmentByTag("editFragment"));
		// Row 0 is the multiple-device entry, so the first added device lands in row 1.
		assertEquals("dvr-t", DeviceListTest.rowName(list, 1));
	}
}
