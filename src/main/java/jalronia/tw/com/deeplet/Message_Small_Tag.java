package jalronia.tw.com.deeplet;

import java.util.Arrays;

/**
 * Control message for requests. param holds 1024 bytes: a server-wrapped command 60 needs
 * 92 + 672 = 764.
 */
class Message_Small_Tag {
	boolean bAck;
	short cmd;
	int param_len;
	byte[] param = new byte[1024];

	/** Zeroes the header and param in place; param keeps its size. */
	void clear() {
		bAck = false;
		cmd = 0;
		param_len = 0;
		Arrays.fill(param, (byte) 0);
	}
}
