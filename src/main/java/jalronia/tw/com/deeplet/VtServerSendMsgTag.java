package jalronia.tw.com.deeplet;

/**
 * Server-wrapped message (command 29): magic_no 4, child name 81, then the inner message header
 * at 85 and its data at 92.
 */
class VtServerSendMsgTag {
	static class ServerDev {
		int magic_no;
		char[] name = new char[81];
	}

	ServerDev sd = new ServerDev();
	MsgHead_Tag sd_msg = new MsgHead_Tag();
}
