// STAND-IN, not the real library or device: the class comment below says what it replaces and why.
package com.tutk.IOTC;

/**
 * Stand-in for the channel status record of the com.tutk.IOTC P2P SDK (see IOTCAPIs for why).
 * Only the field NetStream reads; it must be an int.
 */
public class St_RDT_Status {
	/** Bytes received on the channel and not read yet. */
	public int BufSizeInRecvQueue;
}
