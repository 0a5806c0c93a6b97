package jalronia.tw.com.deeplet;

/**
 * C-style sizeof over the packed little-endian wire layouts: boolean and byte 1, short 2, int 4,
 * long 8, a byte array its length. The struct overloads return constants and never dereference
 * their argument, since GraphCtrl passes a null EventStatusTag.
 */
class Sizeof {
	static int sizeof(boolean v) { return 1; }
	static int sizeof(Boolean v) { return 1; }
	static int sizeof(byte v) { return 1; }
	static int sizeof(short v) { return 2; }
	static int sizeof(int v) { return 4; }
	static int sizeof(long v) { return 8; }
	static int sizeof(byte[] a) { return a.length; }

	static int sizeof(_LOG_LIST_DATA_ s) { return 16; }
	static int sizeof(_VtOpenPlaybackTsTag.Lld s) { return 16; }
	static int sizeof(my_tm s) { return 36; }
	static int sizeof(_Log_ s) { return 8; }
	/** 27 bytes of fields plus the 4-byte reserved array; GetLog relies on 31. */
	static int sizeof(VtGetLog2Tag s) { return 31; }
	static int sizeof(TZone_Tag.Dst s) { return 6; }
	static int sizeof(VtAckGetLogHeadTag s) { return 5; }
	static int sizeof(GetStatusTag s) { return 6; }
	static int sizeof(VtSendPtzKeyTag s) { return 9; }
	static int sizeof(VtAudioBroadcastTag s) { return 4; }
	/** Five shorts. Must not be 0: that would turn off the legacy poll-status parse. */
	static int sizeof(EventStatusTag s) { return 10; }
	static int sizeof(_VtPtzModel_ s) { return 6; }

	/** Runtime dispatch, for arguments whose static type is Object; unknown types give 0. */
	static int sizeof(Object o) {
		if (o instanceof _LOG_LIST_DATA_)
			return 16;
		if (o instanceof _Log_)
			return 8;
		if (o instanceof Boolean)
			return 1;
		if (o instanceof byte[])
			return ((byte[]) o).length;
		return 0;
	}
}
