package jalronia.tw.com.deeplet;

/**
 * Alarm sources, share-memory id 97: 64 entries of 8 bytes (512).
 */
class AlarmSrcs_Tag {
	static class Src {
		byte type;
		byte id;
		byte sub_id;
		byte[] reserved = new byte[5];
	}

	int AlarmSrcs_Tag_Size = 512;
	Src[] info = new Src[64];

	AlarmSrcs_Tag() {
		for (int i = 0; i < info.length; i++)
			info[i] = new Src();
	}
}
