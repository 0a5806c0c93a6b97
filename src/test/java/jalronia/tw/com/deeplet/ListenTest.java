package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.atomic.AtomicLong;

import standin.StandInDevice;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListenTest {
	StandInDevice device;

	@After
	public void tearDown() {
		if (device != null) device.close();
	}

	/** In a single live view the listen button asks for the channel's audio and the app's player plays its PCM. */
	@Test
	public void listenPlaysDeviceAudio() throws Exception {
		device = StandInDevice.start(0, 0, "aa", "11");
		Activity view = AppHarness.openLiveDvr("dvr1", device.ctrlPort(), device.dataPort());
		assertNotNull("a frame decoded", view);
		view.findViewById(R.id.split_1).performClick();
		// A condition that is never true makes waitFor a plain one-second pause, so the split
		// change settles before listening starts.
		AppHarness.waitFor(() -> false, 1000);

		// played counts PCM bytes and loud counts samples above 1000 in magnitude; they are atomic
		// because the listener and the waiting test share them.
		AtomicLong played = new AtomicLong(), loud = new AtomicLong();
		ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> {
			played.addAndGet(pcm.length);
			// Samples are little-endian 16-bit: the low byte is masked, the high byte keeps its
			// sign, and the cast gives e.g. 0xE8,0x03 as 1000, which is not counted; an odd
			// trailing byte is skipped.
			for (int i = 0; i + 1 < pcm.length; i += 2)
				if (Math.abs((short) ((pcm[i] & 0xFF) | pcm[i + 1] << 8)) > 1000) loud.incrementAndGet();
		});
		view.findViewById(R.id.audioRecv_Btn).performClick();
		// 8192 bytes is 4096 samples.
		assertTrue("PCM played", AppHarness.waitFor(() -> played.get() >= 8192, 20000));
		assertTrue("the device's tone, not silence", loud.get() > 0);
		byte[] live = device.lastParam(60);
		assertTrue("audio of channel 1 asked for", live != null && live[4] == 1);
	}
}
