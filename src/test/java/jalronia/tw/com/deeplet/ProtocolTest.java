package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.StandInDevice;

/** Wire rules the protocol layer rests on: byte order, C strings, struct sizes, OEM code groups, playback checksum. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	/** Little-endian throughout, except the one high-first helper; C strings end at the first NUL. */
	@Test
	public void converterByteOrderAndNul() {
		assertArrayEquals(new byte[] {0x44, 0x33, 0x22, 0x11}, Converter.Int2ByteLH(0x11223344));
		assertArrayEquals(new byte[] {0x22, 0x11}, Converter.Short2ByteLH((short) 0x1122));
		assertArrayEquals(new byte[] {0x11, 0x22}, Converter.Short2ByteHL((short) 0x1122));
		assertArrayEquals(new byte[] {(byte) 0xFF, 0x56, 0x56, (byte) 0xFF, -1, -1, -1, -1}, Converter.Long2ByteLH(-11118849L));
		byte[] b = {(byte) 0x80, 0, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x7F};
		assertEquals(128, Converter.byteArray2Int(b, 0));
		assertEquals(0x7FFFFFFF, Converter.byteArray2Int(b, 4));
		assertEquals((short) 0xFFFF, Converter.byteArray2Short(b, 4));
		assertEquals(0x00000001FFFFFFFFL, Converter.IntLoHi2Long(1, -1));

		byte[] name = "DVR1\0garbage".getBytes(StandardCharsets.US_ASCII);
		assertEquals("DVR1", Converter.convertByteArrayToString(name, name.length));
		assertEquals("DV", Converter.convertByteArrayToString(name, 2));
		assertEquals("DVR1", Converter.convertByteArrayToString(name, 100, "no-such-charset"));
		assertArrayEquals(new char[] {'R', '1'}, Converter.convertByteArrayToCharArray(name, 2, 10));
		assertArrayEquals(new char[] {'\u00e9'}, Converter.convertByteArrayToCharArray(new byte[] {(byte) 0xE9, 0}, 0, 2));
	}

	/** Sizes the serialisers and their length fields rely on (shared/notes/protocol.md §3). */
	@Test
	public void sizeofPinnedStructs() {
		assertEquals(16, Sizeof.sizeof(new _LOG_LIST_DATA_()));
		assertEquals(16, Sizeof.sizeof(new _VtOpenPlaybackTsTag().lld));
		assertEquals(36, Sizeof.sizeof(new my_tm()));
		assertEquals(31, Sizeof.sizeof(new VtGetLog2Tag()));
		assertEquals(10, Sizeof.sizeof((EventStatusTag) null));
		assertEquals(16, Sizeof.sizeof((Object) new _LOG_LIST_DATA_()));
		assertEquals(8, Sizeof.sizeof((Object) new _Log_()));
		assertEquals(1, Sizeof.sizeof(Boolean.TRUE));
		assertEquals(8, Sizeof.sizeof(0L));
	}

	/** The app's code 61 and its group's second code belong to the app's group; other codes do not. */
	@Test
	public void customCodeGroups() {
		GraphCtrl gc = new GraphCtrl();
		int deeplet = Message_H.CUSTOM_NUM.DEEPLET.get_value();
		assertEquals(deeplet, gc.check_CustomCode(61));
		assertEquals(deeplet, gc.check_CustomCode(Message_H.CUSTOM_NUM.DEEPLET.get_list(deeplet)[1]));
		assertEquals(-1, gc.check_CustomCode(0));
	}

	/**
	 * Playback by time on more than 32 channels: the app (whose login accepted the device's code 61)
	 * sends the 16-byte record, low byte first, with a checksum that makes its byte sum 0 mod 256.
	 */
	@Test
	public void playbackByTimeChecksum() throws Exception {
		try (StandInDevice device = StandInDevice.start(0, 0, "aa", "11")) {
			MapCtrl.SetRunningState();
			MapCtrl.SetDeviceAttr("pb1", "127.0.0.1", device.ctrlPort(), device.dataPort(), "aa", "11", (short) 0, (short) 0, "");
			MapCtrl.ConnectToDevice("pb1", true, true);
			assertTrue("connected", AppHarness.waitFor(() -> MapCtrl.IsDeviceConnected("pb1") == 3, 20000));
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
}
