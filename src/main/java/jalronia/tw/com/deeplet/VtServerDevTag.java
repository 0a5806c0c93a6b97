package jalronia.tw.com.deeplet;

/**
 * Child device of a server, a 135-byte record: ip 4, ctrl_port 2, data_port 2, dev_name 81,
 * name 15, pwd 15, resecved 16. dev_name holds 256 chars so a "parent.child" name fits.
 */
class VtServerDevTag {
	byte[] dev_ip_addr = new byte[4];
	short ctrl_port;
	short data_port;
	char[] dev_name = new char[256];
	char[] name = new char[15];
	char[] pwd = new char[15];
	char[] resecved = new char[16];
}
