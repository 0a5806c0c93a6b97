package jalronia.tw.com.deeplet;

/**
 * A search-by-time request: per-slot channel masks (channels 0-31 and 32-63), the start time and
 * the stream (0 main, 1 sub).
 */
class TimeSearchInfo {
	int[] m_ch_bits = new int[75];
	int[] m_ch_bits32 = new int[75];
	short m_year, m_month, m_day, m_hour, m_minute, m_second;
	int m_stream_type;
}
