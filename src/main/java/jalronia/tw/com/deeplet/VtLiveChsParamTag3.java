package jalronia.tw.com.deeplet;

/**
 * Live channel request (command 60, 672 bytes): 3 ints, 16 flags, 2 × 16 ints, ext_length,
 * 16 flags, 2 × 16 ints, 3 ints, 32 flags, 2 × 32 ints, 17 reserved ints.
 */
class VtLiveChsParamTag3 {
	int liveChs;
	int liveAuds;
	int dataFilter;
	boolean[] is_record = new boolean[16];
	int[] ch_width = new int[16];
	int[] ch_height = new int[16];
	int ext_length;
	boolean[] is_record_hi = new boolean[16];
	int[] ch_width_hi = new int[16];
	int[] ch_height_hi = new int[16];
	int liveChs32;
	int liveAuds32;
	int dataFilter32;
	boolean[] is_record_32_hi = new boolean[32];
	int[] ch_width_32_hi = new int[32];
	int[] ch_height_32_hi = new int[32];
	int[] reserved = new int[17];
}
