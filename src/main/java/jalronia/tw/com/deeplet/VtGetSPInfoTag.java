/*
 * Holds fixed char buffers: four 7-char serials, four 5-char protectionKeys, four reserved.
 */
package jalronia.tw.com.deeplet;

class VtGetSPInfoTag {
	char[] reserved;
	char[][] serial;
	char[][] protectionKey;
	VtGetSPInfoTag() {
		serial = new char[4][7];
		protectionKey = new char[4][5];
		reserved = new char[4];
	}
}
