package jalronia.tw.com.deeplet;

import java.util.Arrays;

/**
 * 32-byte ADPCM block header: reserved 28, then valprev and index (2 bytes each, written by the
 * caller).
 */
class ADPCM_HEADER_TAG {
	byte[] reserved = new byte[28];

	void Init() {
		Arrays.fill(reserved, (byte) 0);
	}
}
