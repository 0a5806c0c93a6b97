/*
 * Plain data holder: a size int, a 4×5 byte array, two tags and one byte.
 */
package jalronia.tw.com.deeplet;

class SysData_Tag {
	int SysData_Tag_Size = 100;
	
	byte[][] protectionKey = new byte[4][5];
	TSync_Tag tsync = new TSync_Tag();
	TZone_Tag tzone = new TZone_Tag();
	byte language;

}
