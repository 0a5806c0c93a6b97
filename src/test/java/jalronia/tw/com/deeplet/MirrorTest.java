/*
 * Checks the mirror menu on the focused tile: Horizontal sets tile 0's scaleX to -1 while other
 * tiles keep 1, closes the dialog, and saves "1" as the first field of the device's 64-field
 * slash-separated mirror string. Choosing the same item again sets scaleX back to 1 and saves "0".
 * savedMirror reads the stored string back through DataBase, and chooseMirror opens the menu and
 * clicks an item.
 */
package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInDevice;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorTest {
	StandInDevice device;

	@After
	public void tearDown() {
		if (device != null) device.close();
	}

	/**
	 * Opens a fresh DataBase for each read and closes it, so every assertion sees what device
	 * record 1 holds at that moment.
	 */
	String savedMirror(DeviceView view) {
		DataBase db = new DataBase(view);
		String s = db.getDeviceData(1).m_mirror_64ch_string;
		db.close();
		return s;
	}

	/**
	 * Item 0 is the Horizontal entry; the dialog is returned so the caller can check that the
	 * choice closed it.
	 */
	AlertDialog chooseMirror(DeviceView view, int item) {
		view.findViewById(R.id.mirror_Btn).performClick();
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		Shadows.shadowOf(dlg).clickOnItem(item);
		return dlg;
	}

	/**
	 * Mirror → Horizontal flips the focused tile and saves "1" for its channel; choosing the active
	 * item again turns mirroring off.
	 */
	@Test
	public void horizontalMirrorIsShownAndSaved() throws Exception {
		device = StandInDevice.start(0, 0, "aa", "11");
		DeviceView view = AppHarness.openLiveDvr("dvr1", device.ctrlPort(), device.dataPort());
		assertNotNull("video", view);
		view.findViewById(R.id.split_4_1).performClick(); // focus on the page's first channel
		AlertDialog dlg = chooseMirror(view, 0);
		assertEquals(-1f, DeviceView.objArrayView[0].img.getScaleX(), 0f);
		assertEquals(1f, DeviceView.objArrayView[0].img.getScaleY(), 0f);
		assertEquals(1f, DeviceView.objArrayView[1].img.getScaleX(), 0f);
		assertTrue(savedMirror(view).startsWith("1/0/"));
		// One field per channel: splitting on "/" must give exactly 64.
		assertEquals(64, savedMirror(view).split("/").length);
		assertTrue(!dlg.isShowing());

		chooseMirror(view, 0);
		assertEquals(1f, DeviceView.objArrayView[0].img.getScaleX(), 0f);
		assertTrue(savedMirror(view).startsWith("0/0/"));
	}
}
