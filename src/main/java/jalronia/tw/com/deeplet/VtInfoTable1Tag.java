package jalronia.tw.com.deeplet;

/**
 * Info table reply, kept as the bytes after its status byte; no member is read.
 */
class VtInfoTable1Tag {
	byte[] data = new byte[0];
}
