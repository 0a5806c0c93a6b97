package jalronia.tw.com.deeplet;

/**
 * System info reply (command 127). Offsets in param: cModel 1 (20), cSerial 21 (30),
 * nHWVersion 51, nSWVersion 53, counts 55..60, nTVSystem 61, custCode 62 (signed); with 140
 * bytes or more also nCustCode2 63, nHWVersion2 67, nSWVersion2 71, dwAddFields 75,
 * wAIExsEnable 79, reserved2 81 (50) and dwAddFields2 87 (inside reserved2).
 */
class _SystemInfo2_ {
	byte[] cModel = new byte[20];
	byte[] cSerial = new byte[30];
	short nHWVersion;
	short nSWVersion;
	byte byNumOfCameras;
	byte byNumOfAudios;
	byte byNumOfAIs;
	byte byNumOfAOs;
	byte byNumOfEncoders;
	byte byNumOfDecoders;
	byte nTVSystem;
	byte custCode;
	int nCustCode2;
	int nHWVersion2;
	int nSWVersion2;
	int dwAddFields;
	short wAIExsEnable;
	byte[] reserved2 = new byte[50];
	int dwAddFields2;
}
