package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInDevice;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupViewTest {
	StandInDevice dvr1, dvr2;

	@After
	public void tearDown() {
		if (dvr1 != null) dvr1.close();
		if (dvr2 != null) dvr2.close();
	}

	static boolean decoded(int tile) {
		Obj_UIImageView v = DeviceView.objArrayView[tile];
		Drawable d = v == null || v.img == null ? null : v.img.getDrawable();
		return v.is_Show && d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() > 64;
	}

	/**
	 * On a fresh install with two DVRs saved, the list's multiple-device row opens a group that the view
	 * lays out from the first DVR and decodes into the first page's tiles; then tile 2 is given the second DVR's
	 * channel 2 through the channel button's device picker, which is saved in the group and streamed from that
	 * device.
	 */
	@Test
	public void groupShowsBothDevices() throws Exception {
		dvr1 = StandInDevice.start(0, 0, "aa", "11");
		dvr2 = StandInDevice.start(0, 0, "aa", "11");
		DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		AppHarness.addDvr(list, "dvr1", dvr1.ctrlPort(), dvr1.dataPort());
		AppHarness.addDvr(list, "dvr2", dvr2.ctrlPort(), dvr2.dataPort());

		DeviceView view = AppHarness.openFromList(list, 0).get();
		assertTrue("tiles 0-3 decoded", AppHarness.waitFor(() -> decoded(0) && decoded(1) && decoded(2) && decoded(3), 60000));
		assertTrue(dvr1.journal().contains("STANDIN live chs f auds 0")); // channels 0-3

		// tile 2 → channel button → the second DVR, its channel 2
		View tile = DeviceView.objArrayView[2].img;
		long t = SystemClock.uptimeMillis();
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		view.findViewById(R.id.BTN_choice_CH).performClick();
		ShadowAlertDialog picker = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		picker.clickOnItem(java.util.Arrays.asList(picker.getItems()).indexOf("dvr2"));
		view.findViewById(R.id.ch_02).performClick();
		assertTrue("second DVR asked for channel 2", AppHarness.waitFor(
				() -> dvr2.journal().contains("STANDIN live chs 2 auds 0") && decoded(2), 20000));
		DataBase db = new DataBase(list);
		MultipleDeviceGroupData slot = db.getMultipleDeviceGroupDataByPos(0, 2);
		assertEquals("dvr2", slot.m_dev_name);
		assertEquals(1, slot.m_camera_id);
		assertTrue("first DVR drops channel 2", AppHarness.waitFor(() -> dvr1.journal().contains("STANDIN live chs b auds 0"), 20000));
	}
}
