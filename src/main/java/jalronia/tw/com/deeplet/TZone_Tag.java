package jalronia.tw.com.deeplet;

/**
 * Time zone of SysData_Tag: index, offset hour and minute, DST flag, DST start and end (6 bytes),
 * date format.
 */
class TZone_Tag {
	static class Dst {
		byte s_month;
		byte s_day;
		byte s_hour;
		byte e_month;
		byte e_day;
		byte e_hour;
	}

	byte index;
	short offset_hour;
	short offset_min;
	boolean isDSTEnable;
	Dst dst = new Dst();
	byte dateTimeFormat;
}
