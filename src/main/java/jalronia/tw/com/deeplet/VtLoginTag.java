package jalronia.tw.com.deeplet;

/**
 * Login request layout (31 bytes): name 15, pwd 15, level 1. Only its sizes are used.
 */
class VtLoginTag {
	byte[] name = new byte[15];
	byte[] pwd = new byte[15];
	byte level;
}
