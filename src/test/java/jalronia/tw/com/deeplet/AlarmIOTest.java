package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInDevice;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmIOTest {
	StandInDevice device;

	@After
	public void tearDown() {
		if (device != null) device.close();
	}

	/** The alarm I/O screen shows the polled inputs and a toggled output reaches the device. */
	@Test
	public void alarmOutputToggles() throws Exception {
		device = StandInDevice.start(0, 0, "aa", "11");
		Activity view = AppHarness.openLiveDvr("dvr1", device.ctrlPort(), device.dataPort());
		assertNotNull("a frame decoded", view);
		// The click only records the started intent, so the AlarmIO activity has to be built from
		// it by hand.
		view.findViewById(R.id.alarmIO_Btn).performClick();
		Intent next = Shadows.shadowOf(view).getNextStartedActivity();
		assertNotNull(next);
		Activity io = Robolectric.buildActivity(AlarmIO.class, next).setup().get();

		// the stand-in raises one of its 4 installed inputs at a time
		int[] ins = {R.id.ImageView01, R.id.ImageView02, R.id.ImageView03, R.id.ImageView04};
		assertTrue("an alarmed input shown red", AppHarness.waitFor(() -> {
			for (int id : ins)
				if (color(io.findViewById(id).getBackground()) == Color.RED) return true;
			return false;
		}, 20000));
		assertEquals("an input not installed shown grey", Color.GRAY, color(io.findViewById(R.id.ImageView05).getBackground()));

		io.findViewById(R.id.ToggleButton03).performClick();
		// Output 3 is bit 2 of the mask, so 1 << 2 = 0x04 with no other output set.
		assertTrue("output 3 on", AppHarness.waitFor(() -> device.alarmOut() == 0x04, 20000));
		io.findViewById(R.id.ToggleButton03).performClick();
		assertTrue("output 3 off", AppHarness.waitFor(() -> device.alarmOut() == 0, 20000));
	}

	static int color(Drawable d) {
		// Any background that is not a plain ColorDrawable reads as 0, which matches neither red
		// nor grey.
		return d instanceof ColorDrawable ? ((ColorDrawable) d).getColor() : 0;
	}
}
