/*
 * Groups an event flag, a read count and a Union_DataTag2 created at construction.
 */
package jalronia.tw.com.deeplet;

class VtAckGetLogTag2 {
	boolean isEvent;
	int readNumber;
	Union_DataTag2 data;
	VtAckGetLogTag2() {
		data = new Union_DataTag2();
	}
}
