/*
 * Fills the about screen's two text views from the package manager: the application label, and the
 * version name placed into the STR_ABOUT_VERSION string.
 */
package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's name and version as the package manager reports them.
 */
public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		PackageManager pm = getPackageManager();
		// Stays empty if the package lookup fails, so the version line is still shown, only
		// without a number.
		String version = "";
		try {
			version = pm.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.about_name)).setText(pm.getApplicationLabel(getApplicationInfo()));
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.STR_ABOUT_VERSION, version));
	}
}
