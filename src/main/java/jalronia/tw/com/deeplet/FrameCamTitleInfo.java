package jalronia.tw.com.deeplet;

/**
 * A camera title to show, and the device it belongs to.
 */
class FrameCamTitleInfo {
	String m_devName;
	String m_camName;
}
