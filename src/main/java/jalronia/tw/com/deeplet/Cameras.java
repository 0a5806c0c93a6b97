package jalronia.tw.com.deeplet;

/**
 * Camera settings, share-memory id 13: 4 header bytes, then 64 channels of 32 bytes. The code
 * pins only the first 25 bytes of a channel; reserved (7) is chosen to round it to 32.
 */
class Cameras {
	/**
	 * nId, strTitle 9, nSize … nAudioCh, nPtzId 2, four call-display bytes, flag byte (installed,
	 * covered, motion, video loss, HD size in bits 4-5, resolved, HD), reserved.
	 */
	static class Ch {
		byte nId;
		char[] strTitle = new char[9];
		byte nSize;
		byte nGroupId;
		byte nStandard;
		byte nQuality;
		byte nPreIPS;
		byte nNormalIPS;
		byte nAlarmIPS;
		byte nAudioCh;
		short nPtzId;
		byte nCallDispEvent0;
		byte nCallDispDwell0;
		byte nCallDispEvent1;
		byte nCallDispDwell1;
		boolean bInstalled;
		boolean bCovered;
		boolean bMotionAct;
		boolean bVLossAct;
		byte nHDSize;
		boolean bResolved;
		boolean bHD;
		byte[] reserved = new byte[7];
	}

	int Cameras_Size = 4 + 64 * 32;
	byte byBestRes;
	boolean bWatermark;
	byte byCompression;
	byte reserved;
	Ch[] chs = new Ch[64];

	Cameras() {
		for (int i = 0; i < chs.length; i++)
			chs[i] = new Ch();
	}
}
