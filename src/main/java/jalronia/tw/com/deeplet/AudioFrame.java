package jalronia.tw.com.deeplet;

/**
 * One block of decoded sound, 16-bit little-endian PCM, for PCMAudioTrack.
 */
class AudioFrame {
	byte[] m_buffer;

	AudioFrame(int size) {
		m_buffer = new byte[size];
	}
}
