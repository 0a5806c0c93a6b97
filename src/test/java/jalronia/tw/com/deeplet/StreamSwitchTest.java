package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInDevice;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StreamSwitchTest {
	StandInDevice device;

	@After
	public void tearDown() {
		if (device != null) device.close();
	}

	/** In single view, the stream button's Extra choice asks the device for stream type 1 (message 40). */
	@Test
	public void extraStreamIsRequested() throws Exception {
		device = StandInDevice.start(0, 0, "aa", "11");
		DeviceView view = AppHarness.openLiveDvr("dvr1", device.ctrlPort(), device.dataPort());
		assertNotNull("video", view);
		// Single view first: the stream choice is tested in that layout.
		view.findViewById(R.id.split_1).performClick();
		view.findViewById(R.id.videoStream_Btn).performClick();
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		// Item index 1 is the Extra choice.
		Shadows.shadowOf(dlg).clickOnItem(1);
		// The wait ends only once a message 40 arrives whose first parameter byte is 1, so a
		// message 40 with another stream type does not pass.
		assertTrue(AppHarness.waitFor(() -> device.lastParam(40) != null && device.lastParam(40)[0] == 1, 20000));
		assertEquals(32, device.lastParam(40).length);
		// The default 2 makes a missing save fail, since it differs from the expected 1.
		assertEquals(1, view.getSharedPreferences(view.getPackageName(), 0).getInt("KEY_videoStreamTypeSwitch", 2));
	}
}
