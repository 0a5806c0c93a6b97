package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.StandInDevice;

/** Rules of the app's protocol layer: OEM code groups, the playback-by-time checksum and unasked replies. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	/** The app's code 61 and its group's second code belong to the app's group; other codes do not. */
	@Test
	public void customCodeGroups() {
		GraphCtrl gc = new GraphCtrl();
		int deeplet = Message_H.CUSTOM_NUM.DEEPLET.get_value();
		assertEquals(deeplet, gc.check_CustomCode(61));
		assertEquals(deeplet, gc.check_CustomCode(Message_H.CUSTOM_NUM.DEEPLET.get_list(deeplet)[1]));
		assertEquals(-1, gc.check_CustomCode(0));
	}

	/** Connects the app's protocol layer to the stand-in DVR under this name. */
	private static void connect(StandInDevice device, String name) {
		MapCtrl.SetRunningState();
		MapCtrl.SetDeviceAttr(name, "127.0.0.1", device.ctrlPort(), device.dataPort(), "aa", "11", (short) 0, (short) 0, "");
		MapCtrl.ConnectToDevice(name, true, true);
		assertTrue("connected", AppHarness.waitFor(() -> MapCtrl.IsDeviceConnected(name) == 3, 20000));
	}

	/**
	 * Playback by time on more than 32 channels: the app (whose login accepted the device's code 61)
	 * sends the 16-byte record, low byte first, with a checksum that makes its byte sum 0 mod 256.
	 */
	@Test
	public void playbackByTimeChecksum() throws Exception {
		try (StandInDevice device = StandInDevice.start(0, 0, "aa", "11")) {
			connect(device, "pb1");
			assertEquals(0, MapCtrl.IsERROR("pb1"));

			MapCtrl.PlaybackOpenByTime("pb1", 0x00030001L, 0x5L, (byte) 0x0F, (short) 2024, (short) 3, (short) 5,
					(short) 10, (short) 20, (short) 30, 0);
			assertTrue(device.await(54, 20000));
			byte[] p = device.lastParam(54);
			assertEquals(16 + 36, p.length);
			assertArrayEquals(new byte[] {5, 0, 0, 0, 1, 0, 0x0F}, Arrays.copyOfRange(p, 4, 11));
			assertArrayEquals(new byte[] {3, 0}, Arrays.copyOfRange(p, 14, 16));
			int sum = 0;
			for (int i = 0; i < 16; i++) sum += p[i] & 0xFF;
			assertEquals("checksum", 0, sum & 0xFF);
			assertEquals(2024 - 1900, Converter.byteArray2Int(p, 16 + 20));
			assertEquals(3 - 1, Converter.byteArray2Int(p, 16 + 16));
			MapCtrl.ConnectToDevice("pb1", false, false);
		}
	}

	/** Info table and PTZ replies (92, 128, 129) are read, and the control thread goes on to read later replies. */
	@Test
	public void infoAndPtzRepliesKeepControlThread() throws Exception {
		try (StandInDevice device = StandInDevice.start(0, 0, "aa", "11")) {
			connect(device, "ptz1");
			device.push(92, new byte[] {0, 1, 2, 3});
			device.push(128, new byte[2 + 20 * 6]);
			device.push(129, new byte[] {0, 1, 2, 0, 1, 1, 0});
			assertEquals("alarm output state read after them", 1, MapCtrl.GetAlarmOutState("ptz1", new Alarm_state()));
			MapCtrl.ConnectToDevice("ptz1", false, false);
		}
	}
}
