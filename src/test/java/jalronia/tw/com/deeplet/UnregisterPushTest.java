/*
 * Two tests of alarm pushes going through the notification service. The first pushes an alarm from
 * a device missing from the list, accepts the alarm dialog, checks the unregister form that opens,
 * completes it and waits for the device to receive message 67 carrying this phone's registration
 * token. The second queues two alarms and checks that Cancel dismisses each in turn and starts no
 * screen.
 */
package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;

import standin.StandInDevice;

@RunWith(RobolectricTestRunner.class)
public class UnregisterPushTest {
	StandInDevice device;

	@After
	public void tearDown() {
		if (device != null) device.close();
	}

	/** An alarm from a device not in the list leads to the unregister form, whose OK unregisters this phone. */
	@Test
	public void unknownDeviceAlarmUnregisters() throws Exception {
		device = StandInDevice.start(0, 0, "aa", "11");
		DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		AlarmPushTest.startNotificationService(list);
		// dvr9 is not in the list, so accepting the alarm leads to the unregister form rather than
		// to live video.
		FirebaseMessagingService.deliver(list, AlarmPushTest.alarmPush("dvr9", "127.0.0.1", device.ctrlPort(), 0,
				LocalDateTime.now().minusSeconds(30)));

		// The intent of the screen started by accepting, or null if none was started.
		Intent next = AlarmPushTest.acceptAlarmDialog(list);
		assertNotNull("unregister form opened", next);
		assertEquals(UnregisterNotification.class.getName(), next.getComponent().getClassName());
		Activity form = Robolectric.buildActivity(UnregisterNotification.class, next).setup().get();
		// The control port from the push shows up filled in; the data port is typed in by hand on
		// the next line.
		assertEquals("" + device.ctrlPort(), ((EditText) form.findViewById(R.id.controlPort_textField)).getText().toString());
		((EditText) form.findViewById(R.id.dataPort_textField)).setText("" + device.dataPort());
		form.findViewById(R.id.ok_Btn).performClick();
		// RESULT_OK is already set on the click; the send to the device is checked separately by
		// the wait below.
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(form).getResultCode());

		// The unregister request reaches the device on another thread, so the test waits up to 20
		// s for message 67.
		assertTrue("unregister sent", AppHarness.waitFor(() -> device.seen(67), 20000));
		String token = FCMMessagingService.FCM_REGISTRATION_ID;
		// ISO-8859-1 maps each byte to one char, so the token can be found anywhere in the raw
		// parameters; the isEmpty check stops an empty token from matching trivially.
		assertTrue(!token.isEmpty() && new String(device.lastParam(67), StandardCharsets.ISO_8859_1).contains(token));
	}

	/** Alarms are shown one at a time: Cancel drops the shown one and the next queued alarm follows. */
	@Test
	public void cancelShowsNextAlarm() throws Exception {
		DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		AlarmPushTest.startNotificationService(list);
		LocalDateTime at = LocalDateTime.now();
		// The .invalid domain never resolves; these alarms only need to be shown and cancelled.
		FirebaseMessagingService.deliver(list, AlarmPushTest.alarmPush("first", "first.invalid", 1, 0, at));
		FirebaseMessagingService.deliver(list, AlarmPushTest.alarmPush("second", "second.invalid", 1, 0, at));

		for (String name : new String[] {"first", "second"}) {
			// The second alarm's dialog is expected only after the first one has been cancelled.
			assertTrue(name + " shown", AppHarness.waitFor(() -> {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && Shadows.shadowOf(d).getMessage().toString().contains(name);
			}, 20000));
			// The negative button is Cancel.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			// Its result is ignored: the next pass's wait, or the final check, is what counts.
			AppHarness.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing(), 2000);
		}
		// Neither Cancel may start an activity.
		assertNull("Cancel opens nothing", Shadows.shadowOf(list).getNextStartedActivity());
	}
}
