package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.StandInDevice;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapshotTest {
	StandInDevice device;

	@After
	public void tearDown() {
		if (device != null) device.close();
	}

	/** The snapshot button writes a 640x480 JPEG of the shown tiles to DCIM/dvr_image. */
	@Test
	public void snapshotWritesJpeg() throws Exception {
		device = StandInDevice.start(0, 0, "aa", "11");
		DeviceView view = AppHarness.openLiveDvr("dvr1", device.ctrlPort(), device.dataPort());
		assertNotNull("video", view);
		// the phone's own camera folder
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
		// The folder is listed right after the click with no wait, so the snapshot must be written
		// on the click's own thread.
		view.findViewById(R.id.screenPrint_Btn).performClick();
		File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "dvr_image").listFiles();
		assertNotNull("folder made", files);
		assertEquals(1, files.length);
		// A four-digit year, then five two-digit fields, all joined by underscores, with a .jpg
		// ending.
		assertTrue(files[0].getName().matches("\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.jpg"));
		byte[] bytes = java.nio.file.Files.readAllBytes(files[0].toPath());
		Bitmap jpeg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertEquals(640, jpeg.getWidth());
		assertEquals(480, jpeg.getHeight());
		// Alpha is masked off, so any non-zero RGB value at (200, 200) shows video was drawn
		// rather than a black picture.
		assertTrue("video drawn", (jpeg.getPixel(200, 200) & 0xFFFFFF) != 0);
	}
}
