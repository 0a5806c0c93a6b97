package jalronia.tw.com.deeplet;

/**
 * Enabled flags of the alarm inputs (64 bits) and extension inputs.
 */
class Alarm_switch_state {
	long alarmIn_switch_State;
	int alarmEx_switch_State;
}
