package jalronia.tw.com.deeplet;

import java.util.regex.Pattern;

/**
 * Address text checks.
 */
class InetAddressUtils {
	private static final Pattern IPV4 = Pattern.compile(
			"((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

	/** True for dotted-quad text such as "192.168.0.1". */
	static boolean isIPv4Address(String s) {
		return s != null && IPV4.matcher(s).matches();
	}
}
