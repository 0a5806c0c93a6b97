package jalronia.tw.com.deeplet;

/**
 * 32-byte audio PES header: prefix 3, strm_id, strm_len 2, reserved1 3, PTS 5, DTS 5,
 * reserved2 5, format_tag, channels, reserved3 6. The code pins only the 32-byte total; the
 * reserved split and the constants set by Init() (prefix 00 00 01, audio stream id 0xC0, flags
 * for PTS and DTS with a 10-byte header, mono) are chosen.
 */
class _AUDIO_PES_HEADER_ {
	byte[] prefix = new byte[3];
	byte strm_id;
	short strm_len;
	byte[] reserved1 = new byte[3];
	byte pts_32_30;
	short pts_29_15;
	short pts_14_0;
	byte dts_32_30;
	short dts_29_15;
	short dts_14_0;
	byte[] reserved2 = new byte[5];
	byte format_tag;
	byte channels;
	byte[] reserved3 = new byte[6];

	void Init() {
		prefix[0] = 0;
		prefix[1] = 0;
		prefix[2] = 1;
		strm_id = (byte) 0xC0;
		reserved1[0] = (byte) 0x80;
		reserved1[1] = (byte) 0xC0;
		reserved1[2] = 10;
		format_tag = 0;
		channels = 1;
	}
}
