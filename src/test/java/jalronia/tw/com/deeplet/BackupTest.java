package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import standin.StandInDevice;

/** Backup of recorded video from the stand-in DVR to a file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupTest {
	StandInDevice device;

	@After
	public void tearDown() {
		if (device != null) device.close();
	}

	/** Opens the stand-in DVR from the device list and waits for live video. */
	static DeviceView openLive(StandInDevice device) {
		DeviceView dv = AppHarness.openLiveDvr("dvr1", device.ctrlPort(), device.dataPort());
		assertNotNull("live frame", dv);
		return dv;
	}

	/** Sets the start or end time in Backup's picker dialog and confirms it. */
	static void pickTime(Backup b, int button, Calendar c) {
		b.findViewById(button).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) d.findViewById(R.id.datePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		TimePicker tp = d.findViewById(R.id.timePicker);
		tp.setHour(c.get(Calendar.HOUR_OF_DAY));
		tp.setMinute(c.get(Calendar.MINUTE));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** backup_Btn, one minute of camera 1 from two hours ago; returns the file Backup wrote. */
	static File backup(StandInDevice device, DeviceView dv, Calendar start) {
		// the phone has mounted storage with room: Backup stops below 1 GiB free
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 22, 1 << 21, 1 << 21);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dv.findViewById(R.id.backup_btn).performClick();
		ShadowActivity.IntentForResult req = Shadows.shadowOf(dv).getNextStartedActivityForResult();
		assertEquals(5, req.requestCode);
		Backup b = Robolectric.buildActivity(Backup.class, req.intent).setup().get();
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.MINUTE, 1);
		pickTime(b, R.id.startTime_btn, start);
		pickTime(b, R.id.endTime_btn, end);
		((Spinner) b.findViewById(R.id.backup_main_sub_spin)).setSelection(0);
		b.findViewById(R.id.channel_table_btn).performClick();
		b.findViewById(R.id.backup_ch_check1).performClick();
		AppHarness.waitFor(() -> false, 200);
		b.findViewById(R.id.Backup_ok_Btn).performClick();
		// one file per channel, named after its first frame's time (within the picked minute)
		File dir = new File(b.getExternalFilesDir(null), "Backup");
		String prefix = "dvr1-P-cam01-" + new SimpleDateFormat("yyyyMMdd-HHmm").format(start.getTime());
		File[] f = new File[1];
		// the finish dialog comes when every chosen channel's file is closed
		assertTrue("backup finished", AppHarness.waitFor(() -> {
			File[] l = dir.listFiles((d, n) -> n.startsWith(prefix) && n.endsWith(".video"));
			f[0] = l != null && l.length == 1 ? l[0] : null;
			return f[0] != null && ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
					&& "Backup finish".equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().trim());
		}, 60000));
		// OK on the finish dialog returns to DeviceView, which closes the playback
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		ShadowActivity s = Shadows.shadowOf(b);
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		int closes = device.count(55);
		Shadows.shadowOf(dv).receiveResult(req.intent, s.getResultCode(), s.getResultIntent());
		assertTrue("playback closed", AppHarness.waitFor(() -> device.count(55) > closes, 20000));
		return f[0];
	}

	static Calendar twoHoursAgo() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, -2);
		c.set(Calendar.SECOND, 0);
		return c;
	}

	/** Backup asks the stand-in for a time range of camera 1 and writes its frames to a .video file. */
	@Test
	public void backupWritesAVideoFile() throws Exception {
		device = StandInDevice.start(0, 0, "aa", "11");
		File f = backup(device, openLive(device), twoHoursAgo());
		byte[] p = device.lastParam(54);
		assertNotNull(p);
		assertEquals("backup flag", 1, p[56]);
		assertEquals("camera 1", 1, p[8]);
		// an 8192-byte GOP index, then the stand-in's frames (about 31 kB each, one a second)
		byte[] b = java.nio.file.Files.readAllBytes(f.toPath());
		assertEquals("first GOP after the index", 8192, java.nio.ByteBuffer.wrap(b, 0, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt());
		assertEquals("pteeeld", new String(b, 8192, 7, "US-ASCII"));
		assertTrue("frames written: " + b.length, b.length > 8192 + 30 * 30000);
	}
}
