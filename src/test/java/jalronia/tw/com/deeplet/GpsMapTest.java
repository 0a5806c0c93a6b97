package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInDevice;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GpsMapTest {
	StandInDevice device;

	@After
	public void tearDown() {
		if (device != null) device.close();
	}

	/**
	 * The DVR's GPS sentences in the stream show as "lon, lat, speed" text, and the map button then
	 * loads the map page into the WebView.
	 */
	@Test
	public void gpsTextAndMap() throws Exception {
		device = StandInDevice.start(0, 0, "aa", "11");
		DeviceView view = AppHarness.openLiveDvr("dvr1", device.ctrlPort(), device.dataPort());
		assertNotNull("video", view);
		TextView gps = view.findViewById(R.id.GPSTextView);
		// the stand-in drives near 121°31' E, 25°03' N
		assertTrue("GPS text: " + gps.getText(), AppHarness.waitFor(
				() -> gps.getText().toString().matches("121 3\\d' \\d\\d\\.\\d\\d\" E, 025 0\\d' \\d\\d\\.\\d\\d\" N, 22\\.2 km/h"), 20000)); // 12 knots

		view.findViewById(R.id.split_google).performClick();
		WebView web = view.findViewById(R.id.webview);
		assertEquals(View.VISIBLE, web.getVisibility());
		String url = Shadows.shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file:///android_asset/googleMap.html?v=3&sensor=true&language=en&key="));
	}

	/** The focused device's name is the page's answer to the request, which comes later on the bridge's thread. */
	@Test
	public void focusedDeviceNameIsThePagesAnswer() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WebView web = new WebView(activity);
		GoogleMapObject map = new GoogleMapObject(activity, web, new Spinner(activity));
		GoogleMapObject.JSInterface page = (GoogleMapObject.JSInterface) Shadows.shadowOf(web).getJavascriptInterface("GoogleMapAndroid");
		new Thread(() -> {
			try {
				while (!"javascript:getCurrentFocusDVR()".equals(Shadows.shadowOf(web).getLastLoadedUrl()))
					Thread.sleep(10);
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
			page.getCurrentFocusDVR("dvr2");
		}).start();
		assertEquals("dvr2", map.getCurrentFocusDVRName());
	}
}
