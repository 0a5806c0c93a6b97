package jalronia.tw.com.deeplet;

/**
 * Poll status reply (command 124) after the status byte: 29 bytes in version 0, 68 in version 1.
 * Offsets: wVLoss 0, wMotion 2, wAI 4, wAO 6, wHDDStatus 8, version 10, ptzCam 12, speeds 14..19,
 * Capacity 20, pb_state 24, pb_flag 28, wVLossHi 30, wMotionHi 32, ptzCamHi 34, wAIHi 36,
 * wAOHi 38, dwAIHi2 44, wVLossHi2 48, wMotionHi2 52, ptzCamHi2 56, is_alarmEx_support 65, wAIEx 66.
 * sub_version is not on the wire.
 */
class EventStatusTag2 {
	short wVLoss;
	short wMotion;
	short wAI;
	short wAO;
	short wHDDStatus;
	short version;
	short ptzCam;
	byte PanSpeedMin;
	byte PanSpeedMax;
	byte TiltSpeedMin;
	byte TiltSpeedMax;
	byte ApanSpeedMin;
	byte ApanSpeedMax;
	short Capacity;
	int pb_state;
	byte pb_flag;
	short wVLossHi;
	short wMotionHi;
	short ptzCamHi;
	short wAIHi;
	short wAOHi;
	int dwAIHi2;
	int wVLossHi2;
	int wMotionHi2;
	int ptzCamHi2;
	byte is_alarmEx_support;
	short wAIEx;
	int sub_version;
}
