package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInDevice;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmPushTest {
	StandInDevice device;

	@After
	public void tearDown() {
		if (device != null) device.close();
	}

	/**
	 * The push a device sends for an alarm on camera FocusCh + 1 at the given time. The app reads the alert text
	 * as: name before the last two commas, the camera as the fifth word from the end, then time and date.
	 */
	static Map<String, String> alarmPush(String name, String url, int ctrlPort, int focusCh, LocalDateTime at) {
		Map<String, String> m = new HashMap<>();
		m.put("alert", name + ", camera " + (focusCh + 1) + " motion at "
				+ at.format(DateTimeFormatter.ofPattern("HH:mm:ss, yyyy/MM/dd")) + ".");
		m.put("CtrlPort", "" + ctrlPort);
		m.put("DVRURL", url);
		m.put("FocusCh", "" + focusCh);
		m.put("Flag", "1");
		m.put("Type", "0");
		m.put("QRCode", "");
		m.put("PreRecordTime", "5");
		m.put("PostRecordTime", "10");
		return m;
	}

	/** Starts the alarm queue service with the intent the device list started it with. */
	static void startNotificationService(DeviceActivity list) {
		Intent svc = Shadows.shadowOf(list).getNextStartedService();
		assertEquals(NotificationService.class.getName(), svc.getComponent().getClassName());
		Robolectric.buildService(NotificationService.class, svc).create().startCommand(0, 1);
	}

	/** Waits for the alarm dialog on the screen in front, presses OK and returns the screen that opens. */
	static Intent acceptAlarmDialog(Activity front) {
		assertTrue("alarm dialog shown", AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] next = new Intent[1];
		AppHarness.waitFor(() -> (next[0] = Shadows.shadowOf(front).getNextStartedActivity()) != null, 20000);
		return next[0];
	}

	/** An alarm push for a listed device is shown, and OK plays the alarm's clip by time. */
	@Test
	public void alarmPushPlaysClip() throws Exception {
		device = StandInDevice.start(0, 0, "aa", "11");
		DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		AppHarness.addDvr(list, "dvr1", device.ctrlPort(), device.dataPort());
		startNotificationService(list);

		LocalDateTime at = LocalDateTime.now().minusSeconds(30).truncatedTo(ChronoUnit.SECONDS);
		FirebaseMessagingService.deliver(list, alarmPush("dvr1", "127.0.0.1", device.ctrlPort(), 1, at));
		NotificationManager nm = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = Shadows.shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("alarm_notification_1", posted.get(0).getChannelId());

		Intent next = acceptAlarmDialog(list);
		assertNotNull("the device opened", next);
		assertTrue(next.getBooleanExtra("isAlarmNotification", false));
		assertEquals(1, next.getIntExtra("nowSelectDevice", -1));
		Robolectric.buildActivity(DeviceView.class, next).setup();

		assertTrue("playback by time opened and plays", AppHarness.waitFor(() -> device.seen(54)
				&& device.journal().stream().anyMatch(s -> s.contains("playback cmd 2")), 60000));
		byte[] p = device.lastParam(54);
		assertEquals("by time", 0x0F, p[10]);
		assertEquals("camera 2 only", 0x02, (p[8] & 0xFF) | (p[9] & 0xFF) << 8);
		LocalDateTime from = LocalDateTime.of(i32(p, 36) + 1900, i32(p, 32) + 1, i32(p, 28), i32(p, 24), i32(p, 20), i32(p, 16));
		long before = ChronoUnit.SECONDS.between(from, at);
		assertTrue("starts at least 3 s before the alarm: " + from + " for " + at, before >= 3 && before <= 120);
	}

	/** A push with flag 0x02 and type bit 0x01 is a fire alarm, and its notification is titled so. */
	@Test
	public void fireAlarmIsNamedFire() throws Exception {
		DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		Map<String, String> push = alarmPush("dvr1", "127.0.0.1", 1, 0, LocalDateTime.now());
		push.put("Flag", "2");
		push.put("Type", "1");
		FirebaseMessagingService.deliver(list, push);
		AlarmNotifyReceiveQueue.m_alarmNotifyQueue.clear(); // no alarm left for the other tests
		NotificationManager nm = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = Shadows.shadowOf(nm).getAllNotifications().get(0);
		assertEquals(list.getString(R.string.STR_FIRE_NOTIFY), posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	static int i32(byte[] b, int o) {
		return (b[o] & 0xFF) | (b[o + 1] & 0xFF) << 8 | (b[o + 2] & 0xFF) << 16 | b[o + 3] << 24;
	}
}
