package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/** The JNI codecs as the app's classes declare and load them (libMergeH264AndAdpcm, libffmpeg). */
@RunWith(RobolectricTestRunner.class)
public class NativeCodecTest {
	@Test
	public void adpcmRoundTripKeepsTheSignal() {
		short[] pcm = new short[2048];
		byte[] pcmBytes = new byte[4096];
		for (int i = 0; i < pcm.length; i++) {
			pcm[i] = (short) (12000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
			pcmBytes[2 * i] = (byte) pcm[i];
			pcmBytes[2 * i + 1] = (byte) (pcm[i] >> 8);
		}
		byte[] adpcm = new byte[1024];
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

	/** One H.264 key frame (64x48, made with Debian's ffmpeg) decoded and scaled to a 32x24 window. */
	@Test
	public void h264FrameDecodesToAPicture() throws Exception {
		byte[] nal;
		try (InputStream in = getClass().getResourceAsStream("/one_frame.h264")) {
			nal = in.readAllBytes();
		}
		H264Decoder.Init();
		H264Decoder.InitDecoder(1, 1, 0);
		byte[] pixels = new byte[64 * 48 * 2];
		int[] w = new int[1], h = new int[1];
		int ret = H264Decoder.DecoderNal(nal, nal.length, pixels, w, h, 0, 32, 24, true, false);
		assertEquals(32 * 24 * 2, ret);
		assertEquals(32, w[0]);
		assertEquals(24, h[0]);
		Set<Integer> values = new HashSet<>();
		for (int i = 0; i < ret; i += 2) values.add((pixels[i] & 0xFF) | (pixels[i + 1] & 0xFF) << 8);
		assertTrue("the picture is not one colour", values.size() > 10);
		H264Decoder.UninitDecoder(0);
		H264Decoder.Uninit();
	}
}
