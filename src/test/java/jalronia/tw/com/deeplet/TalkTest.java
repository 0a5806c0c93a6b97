package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

import standin.StandInDevice;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TalkTest {
	StandInDevice device;

	@After
	public void tearDown() {
		if (device != null) device.close();
	}

	/** The talk button starts the device's broadcast and sends the microphone's sound on the data socket. */
	@Test
	public void talkSendsMicrophoneAudio() throws Exception {
		// the microphone: a 1 kHz tone at 8 kHz, 16-bit, delivered about in real time
		ShadowAudioRecord.setSourceProvider(rec -> new ShadowAudioRecord.AudioRecordSource() {
			// Counts samples across reads, so the sine carries on from one buffer to the next
			// without a jump.
			long n;

			@Override
			public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
				// Writes little-endian 16-bit samples two bytes at a time; an odd last byte is
				// left as it was.
				for (int i = off; i + 1 < off + len; i += 2, n++) {
					// A period of 8 samples at 8 kHz gives 1 kHz; the amplitude is 8000 of a
					// possible 32767.
					short s = (short) (8000 * Math.sin(2 * Math.PI * n / 8));
					buf[i] = (byte) s;
					buf[i + 1] = (byte) (s >> 8);
				}
				try {
					// At 8000 samples a second of 2 bytes, 16 bytes last 1 ms: a 3200-byte read
					// sleeps 200 ms.
					Thread.sleep(len / 16);
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the reading thread can still see it.
					Thread.currentThread().interrupt();
				}
				return len;
			}
		});
		device = StandInDevice.start(0, 0, "aa", "11");
		Activity view = AppHarness.openLiveDvr("dvr1", device.ctrlPort(), device.dataPort());
		assertNotNull("a frame decoded", view);

		// Taken before the click, so talk bytes sent earlier are not counted.
		long before = device.talkBytes();
		view.findViewById(R.id.audioSend_Btn).performClick();
		assertTrue("broadcast started", device.await(11, 20000) && device.lastParam(11)[0] == 0);
		assertTrue("talk audio sent", AppHarness.waitFor(() -> device.talkBytes() - before >= 2 * 1088, 20000));
	}
}
