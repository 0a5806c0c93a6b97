package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Its own class: the app keeps its connections in static state, so each device test gets a fresh JVM. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RtspLoginTest {
	StandInCamera camera;

	@After
	public void tearDown() {
		if (camera != null) camera.close();
	}

	/** An IP camera that refuses the record's password: RTSPConnectList reports it to the view, which tells the user. */
	@Test
	public void wrongPasswordReachesTheFailureHandler() throws Exception {
		camera = StandInCamera.start(0, 0, "aa", "other");
		DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		AppHarness.addDevice(list, "IPCAM", "cam1", "127.0.0.1", 0, 0, "", "Y",
				IPCAM_MODEL_FORMAT.IPCAM_MODEL.SHANY.name(), camera.getRtspPort(), 0);
		AppHarness.openFromList(list, 1);
		assertTrue("the view reports it", AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 60000));
		String message = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.contains(list.getString(R.string.ERROR_LOGIN)));
		assertEquals(0, AppHarness.decodedTiles());
	}
}
