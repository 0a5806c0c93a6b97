package jalronia.tw.com.deeplet;

/**
 * Open playback by time (command 54): the record below (16) and the start time (36).
 */
class _VtOpenPlaybackTsTag {
	/**
	 * 16 bytes: time 4, chs32_hi 4, ch 2, event_type, source_id, hdd_id, checksum, chs_hi 2.
	 * checksum makes the byte sum of the 16 bytes 0 mod 256.
	 */
	static class Lld {
		int time;
		int chs32_hi;
		short ch;
		byte event_type;
		byte source_id;
		byte hdd_id;
		byte checksum;
		short chs_hi;
	}

	Lld lld = new Lld();
	my_tm tm_play = new my_tm();
}
