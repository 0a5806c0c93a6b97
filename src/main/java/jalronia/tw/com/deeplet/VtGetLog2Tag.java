package jalronia.tw.com.deeplet;

/**
 * Log request (command 53), 31 bytes: isEvent, isReset, actType, readNumber, srcId, eventType,
 * alarm_srcId, srcId_hi, alarm_srcId_hi, reserved 4.
 */
class VtGetLog2Tag {
	boolean isEvent;
	boolean isReset;
	int actType;
	int readNumber;
	int srcId;
	byte eventType;
	int alarm_srcId;
	int srcId_hi;
	int alarm_srcId_hi;
	byte[] reserved = new byte[4];
}
