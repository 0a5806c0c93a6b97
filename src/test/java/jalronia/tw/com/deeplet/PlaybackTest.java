package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

import standin.StandInDevice;

/** Search by time and the event log: from DeviceView's buttons to frames played back from the stand-in DVR. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest {
	/**
	 * Set by openLive and closed in tearDown, so every test must open through openLive.
	 */
	StandInDevice device;

	@After
	public void tearDown() {
		if (device != null) device.close();
	}

	/** Opens a stand-in DVR from the device list and waits for live video. */
	DeviceView openLive() throws Exception {
		device = StandInDevice.start(0, 0, "aa", "11");
		DeviceView dv = AppHarness.openLiveDvr("dvr1", device.ctrlPort(), device.dataPort());
		assertNotNull("live frame", dv);
		return dv;
	}

	/**
	 * Reads a little-endian signed 32-bit int at offset o; the top byte is left unmasked so its
	 * sign carries, e.g. bytes 0x0E,0,0,0 give 14.
	 */
	static int i32(byte[] b, int o) {
		return (b[o] & 0xFF) | (b[o + 1] & 0xFF) << 8 | (b[o + 2] & 0xFF) << 16 | b[o + 3] << 24;
	}

	/** SearchByTime picks a date and time, DeviceView opens playback by time, plays, and pauses. */
	@Test
	public void searchByTimePlaysBack() throws Exception {
		DeviceView dv = openLive();
		dv.findViewById(R.id.SearchByTime_Btn).performClick();
		ShadowActivity.IntentForResult req = Shadows.shadowOf(dv).getNextStartedActivityForResult();
		// Request code 1 is the one DeviceView uses for SearchByTime.
		assertEquals(1, req.requestCode);
		ActivityController<SearchByTime> ctl = Robolectric.buildActivity(SearchByTime.class, req.intent).setup();
		SearchByTime sbt = ctl.get();
		Calendar c = Calendar.getInstance();
		// Two hours back can cross midnight, so the date is taken from the same Calendar rather
		// than from today.
		c.add(Calendar.HOUR_OF_DAY, -2);
		((DatePicker) sbt.findViewById(R.id.DatePicker01)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		TimePicker tp = sbt.findViewById(R.id.TimePicker01);
		tp.setHour(c.get(Calendar.HOUR_OF_DAY));
		tp.setMinute(c.get(Calendar.MINUTE));
		// turned to landscape after picking: the new layout's picker keeps the picked time
		RuntimeEnvironment.setQualifiers("+land");
		// The activity is rebuilt with the landscape layout, so the time picker must be looked up
		// again before reading it.
		ctl.configurationChange();
		tp = sbt.findViewById(R.id.TimePicker01);
		assertEquals(c.get(Calendar.HOUR_OF_DAY), tp.getHour());
		assertEquals(c.get(Calendar.MINUTE), tp.getMinute());
		((Spinner) sbt.findViewById(R.id.main_sub_stream_selector)).setSelection(0);
		// A short pause lets the spinner selection settle before OK is pressed.
		AppHarness.waitFor(() -> false, 300);
		sbt.findViewById(R.id.SearchByTime_ok_Btn).performClick();
		ShadowActivity s = Shadows.shadowOf(sbt);
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		// Hands SearchByTime's result to DeviceView as the system would after the activity
		// finishes.
		Shadows.shadowOf(dv).receiveResult(req.intent, s.getResultCode(), s.getResultIntent());

		assertTrue("open by time", device.await(54, 20000));
		byte[] p = device.lastParam(54);
		// Byte 10 must carry 0x0F, and the picked hour and minute sit as ints at offsets 24 and
		// 20.
		assertEquals(0x0F, p[10]);
		assertEquals(c.get(Calendar.HOUR_OF_DAY), i32(p, 24));
		assertEquals(c.get(Calendar.MINUTE), i32(p, 20));
		assertTrue("play", device.await(57, 20000));
		// The command value is in the low 16 bits of the first int.
		assertEquals(Message_H.PB_ENUM.PB_PLAY.get_value(), i32(device.lastParam(57), 0) & 0xFFFF);
		// the time label follows the decoded frames: it shows the picked time, not the live one
		String hhmm = String.format("%02d:%02d:", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		TextView timer = dv.findViewById(R.id.labelTimer);
		assertTrue("playback frame", AppHarness.waitFor(
				() -> AppHarness.decodedTiles() > 0 && timer.getText().toString().contains(hhmm), 20000));

		// Counting code-57 messages first means any later one can only be the pause.
		int sent = device.count(57);
		dv.findViewById(R.id.playback_PlayAndPause).performClick();
		assertTrue("pause sent", AppHarness.waitFor(() -> device.count(57) > sent, 20000));
		assertEquals(Message_H.PB_ENUM.PB_PAUSE.get_value(), i32(device.lastParam(57), 0) & 0xFFFF);
	}
}
