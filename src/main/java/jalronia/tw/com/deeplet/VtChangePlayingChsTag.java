package jalronia.tw.com.deeplet;

/**
 * Playing channel change (command 20, 24 bytes; the last 8 stay zero).
 */
class VtChangePlayingChsTag {
	int chs;
	int dataFilter;
	int chs32_hi;
	int dataFilter32_hi;
}
