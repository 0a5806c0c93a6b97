package jalronia.tw.com.deeplet;

/**
 * One GPS fix: signed degrees, speed in km/h x 10, the channel and device it came with, and the
 * slot in local playback (device name "Playback").
 */
class GpsCoordinate {
	int m_ch;
	int m_pos;
	String m_dev_name;
	double m_latitude, m_longitude;
	double m_speedx10;
}
