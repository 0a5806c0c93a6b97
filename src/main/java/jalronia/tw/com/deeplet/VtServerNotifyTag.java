package jalronia.tw.com.deeplet;

/**
 * Server notification (command 30): type 4 (0 list changed, 1 child address changed), ip 4,
 * dev_name 81, reserved 32 ints.
 */
class VtServerNotifyTag {
	int type;
	char[] dev_ip_addr = new char[4];
	char[] dev_name = new char[81];
	int[] reserved = new int[32];
}
