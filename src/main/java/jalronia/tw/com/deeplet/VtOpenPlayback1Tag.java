package jalronia.tw.com.deeplet;

/**
 * Playback open extension, 36 bytes: pb_period, pb_flag, dataFilter, dataFilter32_hi,
 * reserved 20.
 */
class VtOpenPlayback1Tag {
	int pb_period;
	int pb_flag;
	int dataFilter;
	int dataFilter32_hi;
	byte[] reserved = new byte[20];
}
