package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher, and the target of an alarm notification tap while no view is running: it opens
 * the device list and goes.
 */
public class EnterView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, DeviceActivity.class));
		finish();
	}
}
