package jalronia.tw.com.deeplet;

/**
 * Poll status request (command 45, 6 bytes): version 4, sub_version 1, reserved 1.
 */
class GetStatusTag {
	int version;
	byte sub_version;
	byte reserved;
}
