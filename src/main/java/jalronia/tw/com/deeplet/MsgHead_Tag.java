package jalronia.tw.com.deeplet;

import java.util.Arrays;

/**
 * Received message header, 7 bytes on the wire: bAck 1, wMsgID 2, wLength 4. byData is as large
 * as Message_Tag.param, since VtServerSendMsgTag.sd_msg reuses this type for a forwarded message.
 */
class MsgHead_Tag {
	boolean bAck;
	short wMsgID;
	int wLength;
	byte[] byData = new byte[16384];

	void init() {
		bAck = false;
		wMsgID = 0;
		wLength = 0;
		Arrays.fill(byData, (byte) 0);
	}
}
