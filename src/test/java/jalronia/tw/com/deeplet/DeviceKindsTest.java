package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInDevice;

/** The kinds of device the app connects to, each opened from the device list into DeviceView. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceKindsTest {
	StandInDevice device;
	StandInCamera camera;

	@After
	public void tearDown() {
		if (device != null) device.close();
		if (camera != null) camera.close();
	}

	private static boolean decoded() {
		return AppHarness.waitFor(() -> AppHarness.decodedTiles() > 0, 60000);
	}

	/** A CMS server: the app logs in to the server (22), picks its first child and shows the child's video. */
	@Test
	public void cmsServerShowsChildVideo() throws Exception {
		device = StandInDevice.start(0, 0, "aa", "11", 4, 2);
		DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		AppHarness.addDevice(list, "CMS Server", "cms1", "127.0.0.1", device.ctrlPort(), device.dataPort(), "", "N", "",
				554, 80);
		AppHarness.openFromList(list, 1);
		assertTrue("a frame decoded", decoded());
		assertTrue("server login and child messages", device.seen(22) && device.seen(29) && device.seen(60));
	}

	/** A DVR known by a P2P UID (QR code of 20+ characters) connects through IOTC to the address the UID names. */
	@Test
	public void p2pUidDvrShowsVideo() throws Exception {
		device = StandInDevice.start(0, 0, "aa", "11");
		String uid = "STANDINUID0123456789";
		System.setProperty("iotc.uid." + uid, "127.0.0.1:" + device.ctrlPort() + ":" + device.dataPort());
		DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		AppHarness.addDevice(list, "DVR", "p2p1", "", 0, 0, uid, "N", "", 554, 80);
		AppHarness.openFromList(list, 1);
		assertTrue("a frame decoded", decoded());
		assertTrue(device.seen(3) && device.seen(60));
	}

	/**
	 * Adds an IP camera through the list's editor, the type and model picked in its spinners and the separate RTSP
	 * box left as the form has it; returns the list.
	 */
	private DeviceActivity addCameraInEditor(String name, String model) {
		DeviceActivity list = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		list.findViewById(R.id.device_list_add_Btn).performClick();
		Activity editor = DeviceListTest.openEditor(list);
		DeviceListTest.fill(editor, name, "127.0.0.1", 0, 0, false);
		((Spinner) editor.findViewById(R.id.edit_dev_type)).setSelection(2);
		Spinner models = editor.findViewById(R.id.edit_ipcam_model);
		for (int i = 0; i < models.getCount(); i++)
			if (model.equals(models.getItemAtPosition(i))) models.setSelection(i);
		((EditText) editor.findViewById(R.id.edit_rtsp_port)).setText("" + camera.getRtspPort());
		((EditText) editor.findViewById(R.id.edit_onvif_port)).setText("" + camera.getOnvifPort());
		DeviceListTest.returnFromEditor(list, editor);
		return list;
	}

	/** An IP camera of a template model streams over RTSP at the URL the model's template makes. */
	@Test
	public void rtspCameraShowsVideo() throws Exception {
		camera = StandInCamera.start(0, 0, "aa", "11");
		AppHarness.openFromList(addCameraInEditor("cam1", IPCAM_MODEL_FORMAT.IPCAM_MODEL.SHANY.name()), 1);
		assertTrue("a frame decoded", decoded());
		assertTrue(camera.getLog().toString(), camera.getLog().toString().contains("RTSP PLAY rtsp://127.0.0.1:"
				+ camera.getRtspPort() + "/h264"));
		assertTrue(camera.getLog().toString(), camera.getLog().toString().contains("/trackID=2 200"));
	}

	/** An ONVIF camera: the app asks its profiles and stream URI, then plays the stream. */
	@Test
	public void onvifCameraShowsVideo() throws Exception {
		camera = StandInCamera.start(0, 0, "aa", "11");
		AppHarness.openFromList(addCameraInEditor("cam2", "ONVIF"), 1);
		assertTrue("a frame decoded", decoded());
		String log = camera.getLog().toString();
		assertTrue(log, log.contains("ONVIF GetProfiles 200") && log.contains("ONVIF GetStreamUri 200"));
	}
}
