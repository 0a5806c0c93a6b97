package jalronia.tw.com.deeplet;

/**
 * System log record, 8 bytes: Time 4, Type 2, reserved 2.
 */
class _Log_ {
	int Time;
	short Type;
	short reserved;
}
