package jalronia.tw.com.deeplet;

/**
 * C struct tm, 9 ints (36 bytes). tm_year counts from 1900, tm_mon from 0.
 */
class my_tm {
	int tm_sec;
	int tm_min;
	int tm_hour;
	int tm_mday;
	int tm_mon;
	int tm_year;
	int tm_wday;
	int tm_yday;
	int tm_isdst;
}
