package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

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

	/** J14: an alarm from a device not in the list leads to the unregister form, whose OK unregisters this phone. */
	@Test
	public void unknownDeviceAlarmUnregisters() throws Exception {
		device = StandInDevice.start(0, 0, "aa", "11");
		DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		AlarmPushTest.startNotificationService(list);
		FirebaseMessagingService.deliver(list, AlarmPushTest.alarmPush("dvr9", "127.0.0.1", device.ctrlPort(), 0,
				LocalDateTime.now().minusSeconds(30)));

		Intent next = AlarmPushTest.acceptAlarmDialog(list);
		assertNotNull("unregister form opened", next);
		assertEquals(UnregisterNotification.class.getName(), next.getComponent().getClassName());
		Activity form = Robolectric.buildActivity(UnregisterNotification.class, next).setup().get();
		assertEquals("" + device.ctrlPort(), ((EditText) form.findViewById(R.id.controlPort_textField)).getText().toString());
		((EditText) form.findViewById(R.id.dataPort_textField)).setText("" + device.dataPort());
		form.findViewById(R.id.ok_Btn).performClick();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(form).getResultCode());

		assertTrue("unregister sent", AppHarness.waitFor(() -> device.seen(67), 15000));
		String token = FCMMessagingService.FCM_REGISTRATION_ID;
		assertTrue(!token.isEmpty() && new String(device.lastParam(67), StandardCharsets.ISO_8859_1).contains(token));
	}
}
