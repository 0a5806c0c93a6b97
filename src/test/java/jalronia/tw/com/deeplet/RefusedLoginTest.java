package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInDevice;

/** Its own class: the app keeps its connections in static state, so each device test gets a fresh JVM. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RefusedLoginTest {
	StandInDevice device;

	@After
	public void tearDown() {
		if (device != null) device.close();
	}

	/** A wrong password: the device refuses the login, no stream is asked for and the view tells the user. */
	@Test
	public void refusedLoginIsReported() throws Exception {
		device = StandInDevice.start(0, 0, "aa", "other");
		DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		AppHarness.addDvr(list, "dvr1", device.ctrlPort(), device.dataPort());
		AppHarness.openFromList(list, 1);
		assertTrue("the view reports it", AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 60000));
		String message = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.contains(list.getString(R.string.ERROR_CONNECT_FAIL)));
		assertTrue(device.seen(3));
		assertTrue(!device.seen(60));
	}
}
