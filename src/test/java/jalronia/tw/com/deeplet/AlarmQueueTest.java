package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pushed-alarm queue as NotificationService drives it: one alarm at a time (its bound: RulesTest). */
@RunWith(RobolectricTestRunner.class)
public class AlarmQueueTest {
	@Test
	public void alarmsAreHandledOneAtATime() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		AlarmNotifyInfo first = new AlarmNotifyInfo(), second = new AlarmNotifyInfo();
		NotificationService.putAlarmNotify(first);
		NotificationService.putAlarmNotify(second);

		NotificationService.checkAlarmNotify();
		assertSame(first, AlarmNotifyReceiveQueue.m_current_alarm_notify);
		assertEquals(AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.NEED_TO_CHECK, AlarmNotifyReceiveQueue.m_check_state);
		NotificationService.checkAlarmNotify();
		assertSame("the next waits until this one is done", first, AlarmNotifyReceiveQueue.m_current_alarm_notify);

		NotificationService.cancelAlarmNotify(nm);
		assertEquals(AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.NOT_CHECK, AlarmNotifyReceiveQueue.m_check_state);
		NotificationService.checkAlarmNotify();
		assertSame(second, AlarmNotifyReceiveQueue.m_current_alarm_notify);
	}
}
