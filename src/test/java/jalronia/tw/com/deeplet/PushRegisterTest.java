/*
 * Checks the alarm I/O screen's notification toggle. After live view opens, the test waits until
 * the app has asked the device (code 68) and knows its push status, opens AlarmIO from the intent
 * DeviceView started, and expects the push row visible and the toggle enabled but off. One click
 * must turn the toggle on and leave the device holding exactly this phone's FCM token.
 */
package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

import standin.StandInDevice;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushRegisterTest {
	StandInDevice device;

	@After
	public void tearDown() {
		if (device != null) device.close();
	}

	/** The alarm I/O screen's notification toggle registers this phone's push token with the device. */
	@Test
	public void toggleRegistersPushToken() throws Exception {
		device = StandInDevice.start(0, 0, "aa", "11");
		Activity view = AppHarness.openLiveDvr("dvr1", device.ctrlPort(), device.dataPort());
		assertNotNull("a frame decoded", view);
		assertTrue("push status asked", AppHarness.waitFor(() -> device.seen(68), 20000));
		// The status stays -1 until the device's answer is read, and the toggle's starting state
		// depends on it.
		assertTrue("push status known", AppHarness.waitFor(() -> MapCtrl.GetAlarmNotifyStatus("dvr1") != -1, 20000));
		view.findViewById(R.id.alarmIO_Btn).performClick();
		// Robolectric only records the started intent, so AlarmIO is built from it by hand.
		Activity io = Robolectric.buildActivity(AlarmIO.class, Shadows.shadowOf(view).getNextStartedActivity()).setup().get();

		ToggleButton toggle = io.findViewById(R.id.notification_toggle);
		assertEquals("push row shown", View.VISIBLE, io.findViewById(R.id.alarmNotifyLayout).getVisibility());
		assertTrue(toggle.isEnabled());
		assertFalse("not registered yet", toggle.isChecked());
		toggle.performClick();
		String token = FCMMessagingService.FCM_REGISTRATION_ID;
		// The token must be non-empty so the set comparison below checks a real registration.
		assertFalse(token.isEmpty());
		assertTrue("registered", toggle.isChecked());
		// A one-element set: the device holds this token and no other.
		assertEquals(Collections.singleton(token), device.pushTokens());
	}
}
