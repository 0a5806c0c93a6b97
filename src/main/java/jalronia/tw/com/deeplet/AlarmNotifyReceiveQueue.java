package jalronia.tw.com.deeplet;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Pushed alarms waiting to be shown, and the one being handled. Its state goes NOT_CHECK,
 * NEED_TO_CHECK, CHECKING, CHECKED, CAN_PLAY, PROCESSING and back to NOT_CHECK.
 */
class AlarmNotifyReceiveQueue {
	enum ALARM_NOTIFY_STATE { NOT_CHECK, NEED_TO_CHECK, CHECKING, CHECKED, CAN_PLAY, PROCESSING }

	static final BlockingQueue<AlarmNotifyInfo> m_alarmNotifyQueue = new ArrayBlockingQueue<AlarmNotifyInfo>(32);
	static volatile ALARM_NOTIFY_STATE m_check_state = ALARM_NOTIFY_STATE.NOT_CHECK;
	static volatile AlarmNotifyInfo m_current_alarm_notify;
}
