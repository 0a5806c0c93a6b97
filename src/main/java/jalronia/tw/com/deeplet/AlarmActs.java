package jalronia.tw.com.deeplet;

/**
 * Alarm actions, share-memory id 2: 64 entries of 10 bytes (640).
 */
class AlarmActs {
	/** nDuration 2, flag byte, nAlarmOut, nFocusCh, nGoToPreset, nPreRecord 2, nPostRecord 2. */
	static class Act {
		short nDuration;
		boolean bLog;
		boolean bBuzzer;
		boolean bMail;
		boolean bFtpOut;
		boolean bSMS;
		boolean bScrnMsg;
		byte bResolved;
		byte nAlarmOut;
		byte nFocusCh;
		byte nGoToPreset;
		short nPreRecord;
		short nPostRecord;
	}

	int AlarmActs_Size = 640;
	Act[] data = new Act[64];

	AlarmActs() {
		for (int i = 0; i < data.length; i++)
			data[i] = new Act();
	}
}
