package jalronia.tw.com.deeplet;

/**
 * 16 alarm inputs of 12 bytes (192).
 */
class AlarmIns16_Tag {
	/** bInstalled, strTitle 9, bNormalOpen, then bAIAct (bit 0) and bDelay (bits 1-7). */
	static class Pin {
		boolean bInstalled;
		char[] strTitle = new char[9];
		byte bNormalOpen;
		byte bAIAct;
		byte bDelay;
	}

	int AlarmIns16_Tag_Size = 192;
	Pin[] pin = new Pin[16];

	AlarmIns16_Tag() {
		for (int i = 0; i < pin.length; i++)
			pin[i] = new Pin();
	}
}
