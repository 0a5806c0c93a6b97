/*
 * Exercises the JNI audio codecs through MapCtrl's encoder and GraphCtrl's decoders. An ADPCM
 * round trip of a 440 Hz sine must keep an SNR above 20 dB and end with the decoder in the
 * encoder's state; the G.711 u-law and A-law decoders must turn fixed bytes into fixed samples.
 */
package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The JNI audio codecs as the app's classes declare and load them (libMergeH264AndAdpcm). */
@RunWith(RobolectricTestRunner.class)
public class NativeCodecTest {
	@Test
	public void adpcmRoundTripKeepsTheSignal() {
		short[] pcm = new short[2048];
		byte[] pcmBytes = new byte[4096];
		for (int i = 0; i < pcm.length; i++) {
			// 2048 samples of a 440 Hz tone at 8000 Hz and amplitude 12000, written low byte first
			// into 4096 bytes.
			pcm[i] = (short) (12000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
			pcmBytes[2 * i] = (byte) pcm[i];
			pcmBytes[2 * i + 1] = (byte) (pcm[i] >> 8);
		}
		byte[] adpcm = new byte[1024];
		// One-element arrays carry the codec's state in and out of the native call; both sides
		// start from zero.
		short[] encValprev = { 0 }, encIndex = { 0 };
		MapCtrl.Pcm2AdpcmEncoder(pcmBytes, adpcm, 1024, encValprev, encIndex);

		short[] out = new short[2048];
		short[] decValprev = { 0 }, decIndex = { 0 };
		new GraphCtrl().Adpcm2PcmDecoder(adpcm, out, 1024, decValprev, decIndex);
		double err = 0, sig = 0;
		for (int i = 0; i < pcm.length; i++) {
			err += Math.pow(pcm[i] - out[i], 2);
			sig += Math.pow(pcm[i], 2);
		}
		// SNR is 10·log10 of signal energy over error energy, so 20 dB means the error energy is
		// under 1% of the signal's.
		assertTrue("SNR above 20 dB", 10 * Math.log10(sig / err) > 20);
		assertEquals("decoder ends in the encoder's state", encValprev[0], decValprev[0]);
		assertEquals(encIndex[0], decIndex[0]);
	}

	@Test
	public void g711DecodesKnownCodePoints() {
		GraphCtrl g = new GraphCtrl();
		short[] out = new short[3];
		g.G711uLaw2PcmDecoder(new byte[] { (byte) 0xFF, (byte) 0x80, 0x00 }, out, 3);
		assertEquals(0, out[0]);
		assertEquals(32124, out[1]);
		assertEquals(-32124, out[2]);
		g.G711ALaw2PcmDecoder(new byte[] { (byte) 0xD5, 0x55, (byte) 0xAA }, out, 3);
		assertEquals(8, out[0]);
		assertEquals(-8, out[1]);
		assertEquals(32256, out[2]);
	}
}
