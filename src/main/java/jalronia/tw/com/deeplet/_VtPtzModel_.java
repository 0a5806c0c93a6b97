/*
 * One PTZ model entry of the PTZ info reply: six byte fields.
 */
package jalronia.tw.com.deeplet;

class _VtPtzModel_ {
	byte Capacity;
	byte NumOfPreset;
	byte Parity;
	byte IdLen;
	byte IdMax;
	byte IdMin;
}
