package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Asks SearchByEvent's page number. OK returns RESULT_OK with int "PageGoto"; input that is not
 * a page number gives 0, which the caller takes as no move.
 */
public class EventLogPageGotoAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_log_page_goto);

		findViewById(R.id.ok_Btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int page = 0;
				try {
					page = Integer.parseInt(((EditText) findViewById(R.id.page_goto_input)).getText().toString());
				} catch (NumberFormatException e) {
					page = 0;
				}
				setResult(RESULT_OK, new Intent().putExtra("PageGoto", Math.max(page, 0)));
				finish();
			}
		});
		findViewById(R.id.cancel_Btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
