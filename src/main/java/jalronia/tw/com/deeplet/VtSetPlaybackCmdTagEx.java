package jalronia.tw.com.deeplet;

/**
 * Playback command (command 57, 44 bytes): cmd, nMedia, speed, wUnit, wValue, 28 zero bytes.
 */
class VtSetPlaybackCmdTagEx {
	int cmd;
	int nMedia;
	int speed;
	short wUnit;
	short wValue;

	void clear() {
		cmd = 0;
		nMedia = 0;
		speed = 0;
		wUnit = 0;
		wValue = 0;
	}
}
