package jalronia.tw.com.deeplet;

/**
 * One coded video frame on its way to the decoder. m_pts (presentation time, ms) and m_vsync_time
 * (the same on the common clock) are used only by VideoSynchronization.
 */
class Frame {
	byte[] m_ch_buffer;
	int m_bytesRead;
	byte m_byEncSize, m_byEnc_std, m_byFrameType;
	String m_camName;
	int m_ch;
	String m_devName;
	boolean m_is_sdevice;
	int m_magic_no;
	int m_nowTime;
	Message_H.VideoFormat m_videoFormat;
	float m_pts, m_vsync_time;

	Frame(int size) {
		m_ch_buffer = new byte[size];
	}
}
