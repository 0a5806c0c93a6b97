package jalronia.tw.com.deeplet;

import java.util.Arrays;

/**
 * Control message: [bAck:1][cmd:2][param_len:4] then param. param holds 16384 bytes, enough for
 * the largest log reply (16382) and share-memory block; a received length beyond it is rejected.
 */
class Message_Tag {
	boolean bAck;
	short cmd;
	int param_len;
	byte[] param = new byte[16384];

	/** Zeroes the header and param in place; param keeps its size. */
	void clear() {
		bAck = false;
		cmd = 0;
		param_len = 0;
		Arrays.fill(param, (byte) 0);
	}
}
