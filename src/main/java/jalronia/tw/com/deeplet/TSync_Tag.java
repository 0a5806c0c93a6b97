package jalronia.tw.com.deeplet;

/**
 * Time sync of SysData_Tag: enable flag and a 65-byte server name.
 */
class TSync_Tag {
	boolean isEnable;
	byte[] TSP = new byte[65];
}
