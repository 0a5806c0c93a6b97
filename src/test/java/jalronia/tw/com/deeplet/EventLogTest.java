package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInDevice;

/** The event log of the stand-in DVR listed by SearchByEvent, its pages and system log, and an event played. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventLogTest {
	StandInDevice device;

	@After
	public void tearDown() {
		if (device != null) device.close();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Whether the "HH:mm:ss" that ends the label is 0..30 s after the time. */
	static boolean shortlyAfter(String label, String time) {
		// The last 8 characters are read as HH:mm:ss; a tail without two colons splits into fewer
		// than 3 parts and is rejected next.
		String[] a = label.substring(Math.max(0, label.length() - 8)).split(":"), b = time.split(":");
		if (a.length < 3) return false;
		// Difference in seconds, e.g. label 10:00:05 against 10:00:00 gives 5.
		int d = ((Integer.parseInt(a[0].trim()) - Integer.parseInt(b[0])) * 60 + Integer.parseInt(a[1]) - Integer.parseInt(b[1])) * 60
				+ Integer.parseInt(a[2]) - Integer.parseInt(b[2]);
		// floorMod folds the midnight wrap: label 00:00:10 against 23:59:50 gives -86380, and
		// -86380 mod 86400 = 20, inside the 30 s window.
		return Math.floorMod(d, 86400) <= 30;
	}

	@Test
	public void eventLogListsPagesAndPlaysAnEvent() throws Exception {
		device = StandInDevice.start(0, 0, "aa", "11");
		DeviceView dv = AppHarness.openLiveDvr("dvr1", device.ctrlPort(), device.dataPort());
		assertNotNull("live frame", dv);

		dv.findViewById(R.id.SearchByEvent_Btn).performClick();
		ShadowActivity.IntentForResult req = Shadows.shadowOf(dv).getNextStartedActivityForResult();
		assertEquals(0, req.requestCode);
		SearchByEvent sbe = Robolectric.buildActivity(SearchByEvent.class, req.intent).setup().get();
		// Waits until the eleventh row shows text, not just the first.
		assertTrue("event rows", AppHarness.waitFor(() -> text(sbe, R.id.Event11).length() > 0, 20000));
		assertTrue(device.seen(53));
		String first = text(sbe, R.id.Event01_Date) + text(sbe, R.id.Event01_Time);

		// page 2 through the page-goto screen
		sbe.findViewById(R.id.SearchByEvent_page_Btn).performClick();
		ShadowActivity.IntentForResult go = Shadows.shadowOf(sbe).getNextStartedActivityForResult();
		EventLogPageGotoAct pg = Robolectric.buildActivity(EventLogPageGotoAct.class, go.intent).setup().get();
		((EditText) pg.findViewById(R.id.page_goto_input)).setText("2");
		pg.findViewById(R.id.ok_Btn).performClick();
		ShadowActivity ps = Shadows.shadowOf(pg);
		assertEquals(Activity.RESULT_OK, ps.getResultCode());
		assertEquals(2, ps.getResultIntent().getIntExtra("PageGoto", 0));
		Shadows.shadowOf(sbe).receiveResult(go.intent, ps.getResultCode(), ps.getResultIntent());
		// The page button text becomes "p.2" once the second page is shown.
		assertTrue("page 2", AppHarness.waitFor(() -> text(sbe, R.id.SearchByEvent_page_Btn).equals("p.2"), 20000));
		assertNotEquals(first, text(sbe, R.id.Event01_Date) + text(sbe, R.id.Event01_Time));

		// system log on, then back to the event log (page 1 again)
		int logs = device.count(53);
		sbe.findViewById(R.id.sysLog_Btn).performClick();
		assertTrue("system rows", AppHarness.waitFor(() -> device.count(53) > logs
				&& text(sbe, R.id.Event01_Type).length() > 0 && text(sbe, R.id.Event01).isEmpty(), 20000));
		sbe.findViewById(R.id.sysLog_Btn).performClick();
		// Toggling back shows page 1 again, with the same first row as before.
		assertTrue("event rows again", AppHarness.waitFor(() -> text(sbe, R.id.Event01).length() > 0
				&& first.equals(text(sbe, R.id.Event01_Date) + text(sbe, R.id.Event01_Time)), 20000));

		// tap the first row: DeviceView plays that event
		String time = text(sbe, R.id.Event01_Time);
		sbe.findViewById(R.id.Event01_Time).performClick();
		ShadowActivity s = Shadows.shadowOf(sbe);
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		// The result goes back to DeviceView against the original request intent, which starts the
		// playback.
		Shadows.shadowOf(dv).receiveResult(req.intent, s.getResultCode(), s.getResultIntent());
		assertTrue("open by event", device.await(54, 20000));
		// Bit 0x80 of byte 10 in the command 54 parameters marks an open by event.
		assertTrue((device.lastParam(54)[10] & 0x80) != 0);
		assertTrue("play", device.await(57, 20000));
		// the time label follows the decoded frames: it shows the event's time (plus the seconds played)
		TextView timer = dv.findViewById(R.id.labelTimer);
		assertTrue("event frame", AppHarness.waitFor(
				() -> AppHarness.decodedTiles() > 0 && shortlyAfter(timer.getText().toString(), time), 20000));
	}
}
