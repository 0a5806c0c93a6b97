package jalronia.tw.com.deeplet;

/**
 * Log reply head (5 bytes) after the status byte; only its size is used.
 */
class VtAckGetLogHeadTag {
	boolean isEvent;
	int readNumber;
}
