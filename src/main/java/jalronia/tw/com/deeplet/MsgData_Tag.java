package jalronia.tw.com.deeplet;

/**
 * Sent message header: bAck 1, wMsgID 2, wLength 4 bytes.
 */
class MsgData_Tag {
	boolean bAck;
	short wMsgID;
	int wLength;
}
