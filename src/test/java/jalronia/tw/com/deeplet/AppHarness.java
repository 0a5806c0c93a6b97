package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test helper: drives the app's own screens as a user would, and lets the main looper run meanwhile. */
class AppHarness {
	/** Runs the main looper until the condition holds or the time is up; returns the condition. */
	static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	/** Adds a device row as the editor saves it; returns its index. */
	static int addDevice(Activity ctx, String type, String name, String ip, int ctrl, int data, String qr, String rtsp,
			String model, int rtspPort, int onvifPort) {
		DataBase db = new DataBase(ctx);
		int pos = Math.max(1, db.GetDevicesCount());
		db.insertObject(pos, type, name, ip, "" + ctrl, "" + data, "aa", "11", "N", "Record", "4", "4", "", rtsp,
				"" + rtspPort, model, "" + onvifPort, qr, DataBase.DEF_MIRROR);
		db.close();
		return pos;
	}

	static int addDvr(Activity ctx, String name, int ctrl, int data) {
		return addDevice(ctx, "DVR", name, "127.0.0.1", ctrl, data, "", "N", "", 554, 80);
	}

	/** Opens the device list, taps the row at the index and starts the DeviceView it asks for. */
	static ActivityController<DeviceView> openFromList(int index) {
		DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		return openFromList(list, index);
	}

	static ActivityController<DeviceView> openFromList(DeviceActivity list, int index) {
		list.onActivityResult(0, 0, null);
		ShadowLooper.idleMainLooper();
		ListView lv = list.findViewById(R.id.device_list_view);
		Shadows.shadowOf(lv).populateItems();
		Shadows.shadowOf(lv).performItemClick(index);
		Intent next = Shadows.shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(DeviceView.class, next).setup();
	}

	/** Counts the shown tiles that hold a decoded frame (the channel placeholders are 64 pixels wide). */
	static int decodedTiles() {
		int n = 0;
		for (Obj_UIImageView v : DeviceView.objArrayView) {
			if (v == null || v.img == null || !v.is_Show) continue;
			Drawable d = v.img.getDrawable();
			if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() > 64) n++;
		}
		return n;
	}

	/** Adds a DVR, opens it from the list and waits until a tile shows video; null if none came. */
	static DeviceView openLiveDvr(String name, int ctrl, int data) {
		DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		addDvr(list, name, ctrl, data);
		DeviceView view = openFromList(list, 1).get();
		return waitFor(() -> decodedTiles() > 0, 60000) ? view : null;
	}
}
