/*
 * Holds one event notification: for each kind of event (alarm, video loss, motion, disk failure,
 * fire, smoke) a changed mask sits beside its value, and the event time follows the disk fields.
 */
package jalronia.tw.com.deeplet;

/**
 * Event notification (command 145). hdds_fail_changed_mask is read at 12 and hdds_failed at 16,
 * before year (20) and mon (22).
 */
class EventNotify2tag {
	short alarm_changed_mask;
	short alarm_value;
	short vloss_changed_mask;
	short vloss_value;
	short motion_changed_mask;
	short motion_value;
	/**
	 * These two are ints, four bytes each, so 12 + 4 + 4 puts year at 20.
	 */
	int hdds_fail_changed_mask;
	int hdds_failed;
	short year;
	byte mon;
	byte day;
	byte hour;
	byte min;
	byte sec;
	byte is_alarmEx_support;
	short alarmEx_change_mask;
	short alarmEx_value;
	short vloss_2_changed_mask;
	short vloss_2_value;
	short motion_2_changed_mask;
	short motion_2_value;
	int fire_changed_mask;
	int fire_value;
	int smoke_changed_mask;
	int smoke_value;
	short alarm_2_changed_mask;
	short alarm_2_value;
	int vloss_3_changed_mask;
	int vloss_3_value;
	int motion_3_changed_mask;
	int motion_3_value;
	int alarm_3_changed_mask;
	int alarm_3_value;
}
