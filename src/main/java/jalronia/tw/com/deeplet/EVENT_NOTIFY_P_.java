package jalronia.tw.com.deeplet;

/**
 * Event state and change masks gathered from the poll status and event notifications.
 */
class EVENT_NOTIFY_P_ {
	int alarm;
	int alarm_changed_mask;
	int vloss;
	int vloss_changed_mask;
	int motion;
	int motion_changed_mask;
	int hdds_failed;
	int hdds_fail_changed_mask;
	int alarmEx;
	int alarmEx_changed_mask;
	int alarm_hi;
	int alarm_hi_changed_mask;
	int vloss_hi;
	int vloss_hi_changed_mask;
	int motion_hi;
	int motion_hi_changed_mask;
	int alarm_3;
	int alarm_3_changed_mask;
	int vloss_3;
	int vloss_3_changed_mask;
	int motion_3;
	int motion_3_changed_mask;
	Class<?> gc_ptr;
}
