package jalronia.tw.com.deeplet;

/**
 * Legacy poll status, five shorts (10 bytes); only its size is used.
 */
class EventStatusTag {
	short wVLoss;
	short wMotion;
	short wAI;
	short wAO;
	short wHDDStatus;
}
