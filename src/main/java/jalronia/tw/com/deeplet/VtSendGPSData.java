package jalronia.tw.com.deeplet;

/**
 * GPS notification (command 146): type (0 live), channel, then the 100-byte sentence.
 */
class VtSendGPSData {
	byte type;
	byte ch_id;
}
