/*
 * Fixed-size record for extended network settings. The constructor sizes dvr_name to 17 chars and
 * cms_url to 5 by 81 bytes.
 */
package jalronia.tw.com.deeplet;

import java.lang.reflect.Array;

class NetworkEx_Tag{
	int  NetworkEx_Size;// structure size
	char[] dvr_name; // Display Name(null + 16 byte)
	byte dynamic_type;
	byte push_alarm;
	short smtp_port;
	short ftp_port;
	byte misc;
	byte reserved;
	byte[][] cms_url;
	byte[][] filter_ip_bcd;

	NetworkEx_Tag()
	{
		super();
		NetworkEx_Size = 454;
		dvr_name = new char[17];
		// Two-dimensional Array.newInstance gives a rectangular array, the same as new
		// byte[5][81].
		cms_url = (byte[][]) Array.newInstance(byte.class, 5, 81);
		filter_ip_bcd = (byte[][]) Array.newInstance(byte.class, 4, 6);
	}
}
