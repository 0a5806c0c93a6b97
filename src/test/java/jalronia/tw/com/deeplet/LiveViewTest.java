package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInDevice;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {
	StandInDevice device;

	@After
	public void tearDown() {
		if (device != null) device.close();
	}

	/** A DVR opened from the device list logs in, asks for its channels and shows decoded video. */
	@Test
	public void liveViewDecodesAFrame() throws Exception {
		device = StandInDevice.start(0, 0, "aa", "11");
		assertNotNull("a frame decoded", AppHarness.openLiveDvr("dvr1", device.ctrlPort(), device.dataPort()));
		assertTrue(device.seen(3) && device.seen(60));
	}
}
