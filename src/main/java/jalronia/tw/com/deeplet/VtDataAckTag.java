package jalronia.tw.com.deeplet;

/**
 * Data receive ack (command 2, 16 bytes): the low 32 bits of dwSendNo, then tp 12.
 */
class VtDataAckTag {
	long dwSendNo;
	byte[] tp = new byte[12];
}
