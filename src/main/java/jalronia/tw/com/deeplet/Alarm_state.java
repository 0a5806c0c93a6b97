package jalronia.tw.com.deeplet;

/**
 * Alarm inputs (64 bits), outputs and extension inputs of a device.
 */
class Alarm_state {
	long alarmIn_State;
	short alarmOut_State;
	short alarmEx_State;
}
