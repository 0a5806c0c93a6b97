package jalronia.tw.com.deeplet;

/**
 * IMA-ADPCM codec state passed to the native coder, plus the state saved before the last
 * encoded packet. All arrays hold one element.
 */
class ADPCM_STATE {
	short[] valprev = new short[1];
	short[] index = new short[1];
	short[] EncodePrevPkt_valpre = new short[1];
	short[] EncodePrevPkt_index = new short[1];

	void Init() {
		valprev[0] = 0;
		index[0] = 0;
		EncodePrevPkt_valpre[0] = 0;
		EncodePrevPkt_index[0] = 0;
	}
}
