package jalronia.tw.com.deeplet;

import java.util.Arrays;

/**
 * Data-channel packet header, 28 bytes low byte first: start code 0xFF5656FF, length, token
 * (bit 31 set for playback), send number, tp 12.
 */
class StrmPktHead_Tag {
	int dwStartCode;
	int dwLength;
	int dwToken;
	int dwSendNo;
	byte[] tp = new byte[12];

	void Init() {
		dwStartCode = 0;
		dwLength = 0;
		dwToken = 0;
		dwSendNo = 0;
		Arrays.fill(tp, (byte) 0);
	}
}
