package jalronia.tw.com.deeplet;

/**
 * Audio broadcast (command 11, 4 bytes): icmd 0 start, 1 stop.
 */
class VtAudioBroadcastTag {
	int icmd;
}
