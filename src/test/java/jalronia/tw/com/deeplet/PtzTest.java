package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInDevice;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PtzTest {
	StandInDevice device;

	@After
	public void tearDown() {
		if (device != null) device.close();
	}

	/** In single view of a PTZ channel, PTZ → press and release zoom-in sends the key for that channel. */
	@Test
	public void zoomKeyReachesDevice() throws Exception {
		device = StandInDevice.start(0, 0, "aa", "11");
		DeviceView view = AppHarness.openLiveDvr("dvr1", device.ctrlPort(), device.dataPort());
		assertNotNull("video", view);
		view.findViewById(R.id.split_1).performClick();
		// The PTZ flag on tile 0 is set only after the view opens, so the test waits for it before
		// opening the bar.
		assertTrue("PTZ channel", AppHarness.waitFor(() -> DeviceView.objArrayView[0].is_PTZ, 20000));
		view.findViewById(R.id.rightarrow_Btn).performClick();
		View zoom = view.findViewById(R.id.zoomin_Btn);
		// The zoom button must be shown, or the touches below would not reach it.
		assertTrue("PTZ bar shown", zoom.isShown());
		long t = SystemClock.uptimeMillis();
		// Down and up share one down time and are 50 ms apart, so the button sees one press; the
		// journal check needs both lines but not their order.
		zoom.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		zoom.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		assertTrue("zoom pressed and released", AppHarness.waitFor(() -> device.journal().contains("STANDIN PTZ key 1201 state 1 ch 0 param 0")
				&& device.journal().contains("STANDIN PTZ key 1201 state 0 ch 0 param 0"), 20000));
	}
}
