package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import standin.StandInDevice;

/** A backup file made by the app's own Backup, chosen in FileChooser and played by DeviceView. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalPlaybackTest {
	StandInDevice device;

	@After
	public void tearDown() {
		if (device != null) device.close();
	}

	/** FileChooser lists the backup file, DeviceView plays it locally, and pause holds it. */
	@Test
	public void localBackupFilePlays() throws Exception {
		device = StandInDevice.start(0, 0, "aa", "11");
		DeviceView dv = BackupTest.openLive(device);
		Calendar start = BackupTest.twoHoursAgo();
		File f = BackupTest.backup(device, dv, start);

		dv.findViewById(R.id.searchVideo_Btn).performClick();
		ShadowActivity.IntentForResult req = Shadows.shadowOf(dv).getNextStartedActivityForResult();
		assertEquals(4, req.requestCode);
		FileChooser fc = Robolectric.buildActivity(FileChooser.class, req.intent).setup().get();
		tapRow(fc, "Backup");
		tapRow(fc, f.getName());
		fc.findViewById(R.id.fb_ok).performClick();
		ShadowActivity s = Shadows.shadowOf(fc);
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		Shadows.shadowOf(dv).receiveResult(req.intent, s.getResultCode(), s.getResultIntent());
		assertEquals("tiles reset", 0, AppHarness.decodedTiles());

		// the tiles were reset and the live channels closed: a decoded tile and the file's time come from the file
		String hhmm = new SimpleDateFormat("HH:mm:").format(start.getTime());
		TextView timer = dv.findViewById(R.id.labelTimer);
		assertTrue("local frame", AppHarness.waitFor(
				() -> AppHarness.decodedTiles() > 0 && timer.getText().toString().contains(hhmm), 20000));

		// pause holds the file's time and sends the DVR nothing
		String playing = timer.getText().toString();
		assertTrue("the time runs", AppHarness.waitFor(() -> !timer.getText().toString().equals(playing), 10000));
		int seen = device.journal().size();
		dv.findViewById(R.id.playback_PlayAndPause).performClick();
		AppHarness.waitFor(() -> false, 1000);
		String paused = timer.getText().toString();
		AppHarness.waitFor(() -> false, 3000);
		assertEquals("the time holds", paused, timer.getText().toString());
		assertTrue("no pause to the DVR", device.journal().subList(seen, device.journal().size()).stream()
				.noneMatch(l -> l.contains("playback cmd")));
	}

	/** Taps the FileChooser row with this name. */
	static void tapRow(FileChooser fc, String name) {
		ListView lv = fc.getListView();
		Shadows.shadowOf(lv).populateItems();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((FileItem) lv.getAdapter().getItem(i)).getName().equals(name)) {
				Shadows.shadowOf(lv).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}
}
