/*
 * Holds fixed byte buffers: 15-byte name and pwd, four 7-byte serials, four 5-byte protectionKeys.
 */
package jalronia.tw.com.deeplet;

class VtLoginTag2 {
	byte[] name;
	byte[] pwd;
	byte[][] serial;
	byte[][] protectionKey;
	byte level;
	VtLoginTag2() {
		name = new byte[15];
		pwd = new byte[15];
		serial = new byte[4][7];
		protectionKey = new byte[4][5];
	}
}
