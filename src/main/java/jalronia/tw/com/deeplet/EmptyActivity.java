package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.os.Bundle;

/**
 * Target of an alarm notification tap while the app runs. Starting it brings the app's task to
 * the front; finishing at once leaves the screen that was on top, which then shows the alarm.
 */
public class EmptyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
